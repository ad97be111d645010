/*
 * Robolectric tests that drive the GameCenterSDK facade against the in-process ProxyApiService,
 * which keeps the request codes it gets and their parameters in two static lists at matching
 * indexes. Each test clears that static state, binds the service so the SDK's bindService reaches
 * it, calls an SDK method, and runs the main looper through Host.await until an Answer holds a
 * result. Delayed work, such as calls held back for three seconds after login, is reached by
 * advancing the looper clock with tick.
 */
package com.nearme.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.SinglePayCallback;
import com.nearme.game.sdk.common.model.biz.GameCenterSettings;
import com.nearme.game.sdk.common.model.biz.PayInfo;
import com.nearme.game.sdk.common.model.biz.ReportParam;
import com.nearme.game.sdk.component.proxy.ProxyActivity;
import com.nearme.game.sdk.component.proxy.ProxyApiService;
import com.zeus.sdk.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GameCenterTest {
    private Activity activity;
    private Application app;

    /** Keeps what a callback was answered. */
    static class Answer implements SinglePayCallback {
        String msg;
        /**
         * Stays null on success, so a set msg with a null code means onSuccess ran.
         */
        Integer code;
        PayInfo carrierPay;
        /**
         * Boxed so that null shows onCallCarrierPay never ran.
         */
        Boolean bySelect;

        @Override
        public void onSuccess(String resultMsg) {
            msg = resultMsg;
        }

        @Override
        public void onFailure(String resultMsg, int resultCode) {
            msg = resultMsg;
            code = resultCode;
        }

        @Override
        public void onCallCarrierPay(PayInfo payInfo, boolean bySelectSMSPay) {
            carrierPay = payInfo;
            bySelect = bySelectSMSPay;
        }

        /**
         * True once any of the three callbacks has fired, since onFailure also sets msg.
         */
        boolean done() {
            return msg != null || carrierPay != null;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Clears statics that would carry over from an earlier test: GameCenterSDK's impl, the
        // service's user and its recorded codes and params.
        Host.set(GameCenterSDK.class, "impl", null);
        Host.set(ProxyApiService.class, "user", null);
        ProxyApiService.codes.clear();
        ProxyApiService.params.clear();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the host's part: the service's binder for bindService
        ProxyApiService service = Robolectric.setupService(ProxyApiService.class);
        // Registers the binder, so a bindService from the SDK for this component connects to the
        // service set up above.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ProxyApiService.class), service.onBind(null));
    }

    /**
     * idleFor advances the looper clock by the given time and runs the messages that fall due, so
     * tests reach delayed work without waiting in real time.
     */
    private static void tick(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void initOnline() throws Exception {
        // Uses explicit settings instead of the manifest-backed init(activity, gameId), which the
        // tests show to be a single game; the wait passes once code 7016 is recorded after
        // onResume.
        GameCenterSDK.init(activity, new GameCenterSettings(false, "key-9", "game-9", false, true));
        GameCenterSDK.onResume(activity);
        Host.await(() -> ProxyApiService.codes.contains(7016));
    }

    /** The host's part: start the activity the SDK asked for. */
    private void launchProxyActivity() throws Exception {
        // Robolectric records started Intents without launching them, so the test waits for one,
        // checks that it targets ProxyActivity and builds that activity itself.
        Host.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ProxyActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(ProxyActivity.class, intent).setup();
    }

    private static void awaitPaid(Answer answer) throws Exception {
        Host.await(() -> {
            // Each poll advances the clock 100 ms so work the pay flow posts with a delay comes
            // due while Host.await idles the looper.
            tick(100);
            return answer.done();
        });
    }

    @Test
    public void initSendsTheManifestSettingsAndHoldsResumeUntilDone() throws Exception {
        GameCenterSDK.init(activity, "game-1");
        GameCenterSDK.onResume(activity);
        // Nothing is recorded before the looper runs, so the binding and the calls queued behind
        // it happen asynchronously.
        assertTrue(ProxyApiService.codes.isEmpty());
        Host.await(() -> ProxyApiService.codes.contains(7016));

        // The first recorded call is 7001, and its settings carry the app key from the manifest
        // meta-data, the given game id, single-game mode, the package name and the version name.
        assertEquals(7001, (int) ProxyApiService.codes.get(0));
        GameCenterSettings sent = (GameCenterSettings) ProxyApiService.params.get(0);
        assertEquals("gm-app-key-1001", sent.appKey);
        assertEquals("game-1", sent.gameId);
        assertTrue(sent.isSingleGame);
        assertEquals(app.getPackageName(), sent.pkgName);
        assertEquals("1.0", sent.versionName);
    }

    @Test
    public void loginSignsInAndReportsThreeSecondsLater() throws Exception {
        initOnline();
        Answer user = new Answer();
        GameCenterSDK.doGetUserInfo(user);
        Host.await(user::done);
        // Before login, a user-info query is answered with the service's FAILED code.
        assertEquals(Integer.valueOf(ProxyApiService.FAILED), user.code);

        Answer login = new Answer();
        GameCenterSDK.doLogin(activity, login);
        launchProxyActivity();
        Host.await(login::done);
        assertNull(login.code);
        // Login succeeds at once, but 7009 is not sent until three seconds of looper time have
        // passed; only then do 7009 and 7010 appear.
        assertFalse(ProxyApiService.codes.contains(7009));
        tick(3000);
        Host.await(() -> ProxyApiService.codes.contains(7009) && ProxyApiService.codes.contains(7010));

        Answer after = new Answer();
        GameCenterSDK.doGetUserInfo(after);
        Host.await(after::done);
        // A later user-info query returns the login's token, so the signed-in user stays available
        // to later queries.
        assertEquals(JSON.parseObject(login.msg).getString("token"), JSON.parseObject(after.msg).getString("token"));
    }

    @Test
    public void theExitGuideAnswers() throws Exception {
        GameCenterSDK.init(activity, "game-1");
        Answer exit = new Answer();
        GameCenterSDK.onExit(activity, exit);
        launchProxyActivity();
        Host.await(exit::done);
        assertEquals("exit", exit.msg);
        assertNull(exit.code);
    }

    @Test
    public void anOnlinePayIsPaidOrRefused() throws Exception {
        initOnline();
        Answer paid = new Answer();
        GameCenterSDK.doPay(activity, new PayInfo("p-1", 600, 0), paid);
        awaitPaid(paid);
        Answer refused = new Answer();
        GameCenterSDK.doPay(activity, new PayInfo("p-2", 0, 0), refused);
        awaitPaid(refused);

        // The 600 pay succeeds with the amount in its message, while the 0 pay fails with FAILED.
        assertEquals("paid 600", paid.msg);
        assertNull(paid.code);
        assertEquals(Integer.valueOf(ProxyApiService.FAILED), refused.code);
        // Because params lines up with codes by index, the parameter of the first 7013 call is
        // read at that code's position; its text names the amount and the online game type.
        ReportParam report = (ReportParam) ProxyApiService.params.get(ProxyApiService.codes.indexOf(7013));
        assertEquals("amount:600 type:onlineGame pay. typeExt:0", report.content);
    }

    @Test
    public void aSingleGamePaysOnlineOrFallsBackToCarrierPay() throws Exception {
        GameCenterSDK.init(activity, "game-1");
        Answer paid = new Answer();
        GameCenterSDK.doSinglePay(activity, new PayInfo("s-1", 600, 0), paid);
        awaitPaid(paid);
        assertEquals("paid 600", paid.msg);

        // With 1 as the third PayInfo argument, the SDK hands the same PayInfo back through
        // onCallCarrierPay with bySelectSMSPay true.
        PayInfo carrierType = new PayInfo("s-2", 600, 1);
        Answer carrier = new Answer();
        GameCenterSDK.doSinglePay(activity, carrierType, carrier);
        awaitPaid(carrier);
        assertEquals(carrierType, carrier.carrierPay);
        assertTrue(carrier.bySelect);

        // With no active network the single pay falls back to carrier pay at once: the callback
        // has fired before any looper run, bySelectSMSPay is false, and a carrier-pay report
        // follows later.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PayInfo offline = new PayInfo("s-3", 300, 0);
        Answer noNetwork = new Answer();
        GameCenterSDK.doSinglePay(activity, offline, noNetwork);
        assertEquals(offline, noNetwork.carrierPay);
        assertFalse(noNetwork.bySelect);
        Host.await(() -> ProxyApiService.params.stream().anyMatch(p -> p instanceof ReportParam
                && ((ReportParam) p).content.equals("amount:300 type:offlineGame carrier pay.")));
    }

    @Test
    public void aReportAndAPauseAreSent() throws Exception {
        GameCenterSDK.init(activity, "game-1");
        // The report's content reaches the service under code 7013 unchanged, and onPause then
        // sends code 7017.
        GameCenterSDK.doReport(new ReportParam("role", "r-1", 3, "level 3"));
        Host.await(() -> ProxyApiService.codes.contains(7013));
        assertEquals("level 3", ((ReportParam) ProxyApiService.params.get(ProxyApiService.codes.indexOf(7013))).content);
        GameCenterSDK.onPause();
        Host.await(() -> ProxyApiService.codes.contains(7017));
    }

    @Test
    public void releaseUnbindsTheService() throws Exception {
        GameCenterSDK.init(activity, "game-1");
        // Waiting for 7001 makes sure the service is bound before release, so there is a
        // connection to unbind.
        Host.await(() -> ProxyApiService.codes.contains(7001));
        GameCenterSDK.release();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void theLaunchExtraTellsAStartFromTheGameCenter() {
        Intent launch = new Intent();
        // An Intent without the key_launch_from_ogc extra reads as false, and setting that extra
        // to true flips the answer.
        assertFalse(GameCenterSDK.isLaunchedFromGameCenter(activity, launch));
        launch.putExtra("key_launch_from_ogc", true);
        assertTrue(GameCenterSDK.isLaunchedFromGameCenter(activity, launch));
    }

    @Test
    public void aSingleGameMayNotLogInOrPayOnline() {
        GameCenterSDK.init(activity, "game-1");
        // In single-game mode, both login and online pay throw a RuntimeException at the call
        // instead of answering through the callback.
        try {
            GameCenterSDK.doLogin(activity, new Answer());
            fail("login");
        } catch (RuntimeException expected) {
        }
        try {
            GameCenterSDK.doPay(activity, new PayInfo("p", 1, 0), new Answer());
            fail("doPay");
        } catch (RuntimeException expected) {
        }
    }

    @Test(expected = RuntimeException.class)
    public void initNeedsAnAppKey() {
        // Removing app_key from the package's manifest meta-data makes init throw.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.remove("app_key");
        GameCenterSDK.init(activity, "game-1");
    }

    @Test
    public void aRequestFailsWhenInitNeverCompletes() throws Exception {
        // With an empty app key the service still records 7001, but init never completes, and a
        // later user-info request fails with code 1010 once enough looper time has passed.
        GameCenterSDK.init(activity, new GameCenterSettings(false, "", "game-9", false, true));
        Host.await(() -> ProxyApiService.codes.contains(7001));
        Answer user = new Answer();
        GameCenterSDK.doGetUserInfo(user);
        Host.await(() -> {
            // Ticks 500 ms per poll so a time limit inside the SDK can run out; the exact limit is
            // not asserted.
            tick(500);
            return user.done();
        });
        assertEquals(Integer.valueOf(1010), user.code);
    }
}
