/*
 * Plays the app host in tests. await idles the Robolectric main looper and polls a condition until
 * it holds or 15 seconds pass. resetCaches clears static caches of the SDK by reflection, so one
 * test's login, switch config or app settings don't leak into the next.
 */
package com.zeus.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zeus.sdk.support.AppConfig;
import com.zeus.sdk.switcher.SwitchManager;
import com.zeus.sdk.user.LoginManager;
import com.zeus.sdk.user.UserStorage;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** The host's part in tests: run the main looper until an answer came, reset the SDK's caches. */
public class Host {

    public static void await(Callable<Boolean> done) throws Exception {
        // The 10 ms sleep between polls gives work on background threads, such as network replies,
        // time to post to the main looper.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
        }
        throw new AssertionError("no answer in time");
    }

    /** The statics that outlive one test in Robolectric's sandbox. */
    public static void resetCaches() throws Exception {
        set(UserStorage.class, "cachedUid", 0L);
        set(UserStorage.class, "cachedRoleId", 0L);
        set(UserStorage.class, "cachedUserName", null);
        set(LoginManager.class, "cachedToken", null);
        SwitchManager.config = null;
        for (String cached : new String[]{"appKey", "host", "callbackUrl", "channelName"}) {
            set(AppConfig.class, cached, "");
        }
        set(AppConfig.class, "channelCode", 0);
    }

    public static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // Passing null as the target object works only for static fields, so set can reach statics
        // alone.
        field.set(null, value);
    }
}
