/*
 * Robolectric tests of the SDK's upload paths against BackendStub, which keeps the JSON bodies it
 * receives for each path. setUp clears static caches, starts the stub and the SDK, and waits for
 * the two payevent posts that start sends, so in each test those two bodies come first. Tests then
 * cut the network or stop the stub to push records into the local caches. Each checks that a later
 * upload drains the cache and that the posted bodies carry the expected fields.
 */
package com.zeus.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.alibaba.fastjson.JSONObject;
import com.zeus.sdk.backend.BackendStub;
import com.zeus.sdk.event.EventCache;
import com.zeus.sdk.event.EventUploader;
import com.zeus.sdk.event.GameEvent;
import com.zeus.sdk.order.PayOrder;
import com.zeus.sdk.order.PayResult;
import com.zeus.sdk.param.PayParams;
import com.zeus.sdk.paylog.PayLogCache;
import com.zeus.sdk.paylog.PayLogUploader;
import com.zeus.sdk.paylog.PayResultCache;
import com.zeus.sdk.paylog.PayResultUploader;
import com.zeus.sdk.support.AppConfig;
import com.zeus.sdk.support.info.DeviceInfo;
import com.zeus.sdk.user.UserStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    private BackendStub backend;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Statics survive between tests in the same sandbox, so they are cleared before the SDK
        // starts again.
        Host.resetCaches();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        backend = BackendStub.start(activity);
        AresSDK.getInstance().start(activity);
        // start sends a game-start event and a device-info event, in no fixed order.
        Host.await(() -> backend.kept("/client/event/payevent").size() == 2);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static GameEvent event(String name, long time) {
        GameEvent event = new GameEvent(name, time);
        JSONObject content = new JSONObject();
        content.put("level", 3);
        event.setContent(content);
        return event;
    }

    @Test
    public void loginReportsTheGameStartAndTheDevice() {
        List<JSONObject> events = backend.kept("/client/event/payevent");
        // The two start events may arrive in either order, so the device-info event is picked by
        // name and the game-start event is the other one.
        JSONObject device = events.get(0).getString("eventName").equals("device_info") ? events.get(0) : events.get(1);
        JSONObject start = events.get(0) == device ? events.get(1) : events.get(0);
        assertEquals("game_start", start.getString("eventName"));
        assertEquals(UserStorage.getUid(activity), start.getJSONObject("content").getLong("uid"));
        assertEquals(DeviceInfo.getDeviceId(activity), device.getJSONObject("content").getString("deviceId"));
        // The app key and version come from the test app's manifest and package info.
        assertEquals("gm-app-key-1001", device.getJSONObject("content").getString("appKey"));
        assertEquals("1.0", device.getJSONObject("content").getString("appVersion"));
    }

    @Test
    public void anEventIsSentAtOnce() throws Exception {
        EventUploader.getInstance().upload(event("level_up", 1234L));
        // With the network up, the event is posted straight away as the third body and nothing
        // stays in the cache.
        Host.await(() -> backend.kept("/client/event/payevent").size() == 3);
        JSONObject sent = backend.kept("/client/event/payevent").get(2);
        assertEquals("level_up", sent.getString("eventName"));
        assertFalse(EventCache.getInstance().hasRecords());
    }

    @Test
    public void anEventMadeOfflineIsCachedWithItsTimeAndUploadedLater() throws Exception {
        // With no active network, upload(activity, event) stores the event in the cache instead of
        // sending it.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        EventUploader.getInstance().upload(activity, event("level_up", 1234L));
        assertTrue(EventUploader.getInstance().needsUpload());

        EventUploader.getInstance().upload(activity);
        Host.await(() -> !EventCache.getInstance().hasRecords());
        JSONObject sent = backend.kept("/client/event/payevent").get(2);
        // The cached event is sent with the occur time it was given, 1234, rather than the upload
        // time, and with its content intact.
        assertEquals(1234L, (long) sent.getLong("occurTime"));
        assertEquals(3, sent.getJSONObject("content").getIntValue("level"));
    }

    @Test
    public void aPayLogIsCachedWhileTheBackendIsDownAndUploadedWhole() throws Exception {
        PayParams params = new PayParams();
        params.setOrderID("o-9");
        params.setProductId("gem60");
        params.setProductName("60 gems");
        params.setPrice(6);
        params.setBuyNum(2);
        // With the stub stopped, the pay log's post fails and the record ends up in the cache.
        backend.stop();
        PayLogUploader.getInstance().upload(activity, PayOrder.create(params));
        Host.await(() -> PayLogCache.getInstance().hasRecords());

        PayLogUploader.getInstance().upload(activity);
        // The sleep gives the failed post time to come back from its thread before the looper runs
        // once; the record must still be cached after that.
        Thread.sleep(300);
        Host.await(() -> true);
        assertTrue("kept when the upload fails", PayLogUploader.getInstance().needsUpload());

        // A new stub lets the next upload succeed and empty the cache.
        backend = BackendStub.start(activity);
        PayLogUploader.getInstance().upload(activity);
        Host.await(() -> !PayLogCache.getInstance().hasRecords());
        JSONObject sent = backend.kept("/client/paylog/uploadLog").get(0);
        assertEquals("o-9", sent.getString("orderId"));
        assertEquals("gem60", sent.getString("productId"));
        assertEquals("60 gems", sent.getString("productName"));
        // A PayParams price of 6 is posted as 600, a factor of 100.
        assertEquals(600, sent.getIntValue("price"));
        assertEquals(2, sent.getIntValue("buyNum"));
        assertEquals("oppo", sent.getString("channel"));
        // The generated payNo is 16 characters long.
        assertEquals(16, sent.getString("payNo").length());
    }

    @Test
    public void aPayResultIsCachedWhileOthersWaitAndUploadedWhole() throws Exception {
        // While one saved result waits, sendData for a second result answers 104 through onFailed
        // instead of posting; the later upload posts both records, o-2 first.
        PayResultUploader.getInstance().saveToLocal(activity, new PayResult("oppo", "o-1", true));
        Result<String> callback = new Result<>();
        PayResultUploader.getInstance().sendData(activity, new PayResult("oppo", "o-2", false, "cancelled"), callback);
        assertEquals(Integer.valueOf(104), callback.code);

        PayResultUploader.getInstance().upload(activity);
        Host.await(() -> !PayResultCache.getInstance().hasRecords());
        JSONObject sent = backend.kept("/client/paylog/uploadResult").get(0);
        assertEquals("o-2", sent.getString("orderId"));
        assertEquals("oppo", sent.getString("channel"));
        assertFalse(sent.getBoolean("result"));
        assertEquals("cancelled", sent.getString("message"));
        assertEquals(2, backend.kept("/client/paylog/uploadResult").size());
    }

    @Test
    public void theChannelIdIsTheNumberAfterTheMarker() throws Exception {
        // Writes a small zip whose META-INF holds an empty Zeus_Channel_123 entry and points
        // sourceDir at it, so getChannelId reads that file as the APK.
        File apk = new File(activity.getCacheDir(), "channel.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("META-INF/Zeus_Channel_123"));
            zip.closeEntry();
        }
        activity.getApplicationInfo().sourceDir = apk.getPath();
        // The id is taken from the digits after the marker in the entry name, here 123.
        assertEquals(123, AppConfig.getChannelId(activity));
    }
}
