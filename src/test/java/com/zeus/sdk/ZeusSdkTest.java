/*
 * Runs the SDK under Robolectric against BackendStub, an in-process HTTP server that each test
 * starts again on the ZEUS_HOST port named in the assets. Most tests begin with startAndLogin,
 * which starts the SDK and waits until a guest is signed in and the channel switches are loaded.
 * SDK calls report through Result objects. Because answers arrive later, Host.await waits for a
 * done flag or a stored value before the asserts run. Some failures are instead checked right
 * after the call, because those codes are already set by then.
 */
package com.zeus.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.alibaba.fastjson.JSON;
import com.zeus.sdk.api.ApiRequests;
import com.zeus.sdk.api.pay.PayOrder;
import com.zeus.sdk.backend.BackendStub;
import com.zeus.sdk.param.AresToken;
import com.zeus.sdk.param.PayParams;
import com.zeus.sdk.param.SDKParams;
import com.zeus.sdk.support.AppConfig;
import com.zeus.sdk.switcher.SwitchManager;
import com.zeus.sdk.user.LoginManager;
import com.zeus.sdk.user.UserInfo;
import com.zeus.sdk.user.UserStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ZeusSdkTest {
    private BackendStub backend;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Runs before the activity and the backend are built, so each test starts from the state
        // Host resets.
        Host.resetCaches();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // BackendStub.start reads ZEUS_HOST from the activity's assets, so the activity has to
        // exist first.
        backend = BackendStub.start(activity);
    }

    @After
    public void tearDown() {
        // Frees the fixed port, so the next test's setUp can bind it again.
        backend.stop();
    }

    private void startAndLogin() throws Exception {
        AresSDK.getInstance().start(activity);
        // start returns before login and the switch download finish, so this waits for both a
        // stored token and a non-null SwitchManager.config.
        Host.await(() -> !UserStorage.loadToken(activity).isEmpty() && SwitchManager.config != null);
    }

    @Test
    public void startLogsTheGuestInAndLoadsTheChannelSwitches() throws Exception {
        // The stub answers loadSwitch with whatever it holds for the channel at request time, so
        // the switches must be set before start.
        backend.setSwitch("oppo", "showLogin", true);
        backend.setSwitch("oppo", "showMarket", false);
        startAndLogin();

        UserInfo user = UserStorage.loadUser(activity);
        assertEquals(user.uid, UserStorage.getUid(activity));
        assertEquals("guest" + user.uid, UserStorage.getUserName(activity));
        assertEquals(UserStorage.loadToken(activity), LoginManager.getCachedToken(activity));
        assertTrue(SwitchManager.isLoginEnabled());
        // No showBuy switch was sent, and buying still reads as enabled.
        assertTrue(SwitchManager.isBuyEnabled());
        assertFalse(SwitchManager.isMarketEnabled());
    }
    @Test
    public void thirdPartyLoginKeepsOneUserPerPlatformAndId() throws Exception {
        startAndLogin();
        Result<UserInfo> first = new Result<>();
        LoginManager.thirdPartyLogin(activity, "wechat", "wx-7", "Lily", null, first);
        Host.await(() -> first.done);
        assertEquals(first.data.token, LoginManager.getCachedToken(activity));
        Result<UserInfo> again = new Result<>();
        LoginManager.thirdPartyLogin(activity, "wechat", "wx-7", "Lily", null, again);
        Host.await(() -> again.done);

        assertEquals("Lily", first.data.nickName);
        assertEquals("wechat" + first.data.uid, first.data.userName);
        // The stub keys third-party users by platform and third id, so the second login finds the
        // same uid but is given a new random token.
        assertEquals(first.data.uid, again.data.uid);
        assertFalse(first.data.token.equals(again.data.token));
        assertEquals(again.data.token, UserStorage.loadToken(activity));
        assertEquals(again.data.token, LoginManager.getCachedToken(activity));

        // With no callback, completion shows only as the stored token changing away from the
        // previous login's token.
        LoginManager.thirdPartyLogin(activity, "wechat", "wx-8", "Ann", null, null);
        Host.await(() -> !again.data.token.equals(UserStorage.loadToken(activity)));
        assertEquals("Ann", UserStorage.loadUser(activity).nickName);
    }

    @Test
    public void authenticateAnswersTheTokensUser() throws Exception {
        startAndLogin();
        String token = UserStorage.loadToken(activity);
        Result<AresToken> known = new Result<>();
        ApiRequests.authenticate(token, known);
        Result<AresToken> unknown = new Result<>();
        // Both requests are in flight at once. The stub answers a token it never issued with
        // success false and "unknown token", which arrives as code 105 with that message.
        ApiRequests.authenticate("forged", unknown);
        Host.await(() -> known.done && unknown.done);

        assertEquals(UserStorage.getUid(activity), known.data.getUserID());
        assertEquals("guest" + known.data.getUserID(), known.data.getSdkUserName());
        // The stub's auth puts the token itself into extension.
        assertEquals(token, known.data.getExtension());
        assertEquals(Integer.valueOf(105), unknown.code);
        assertEquals("unknown token", unknown.msg);
    }

    private static PayParams params(String orderId) {
        PayParams params = new PayParams();
        params.setOrderID(orderId);
        params.setDevOrderId("dev-" + orderId);
        params.setProductId("gem60");
        params.setProductName("60 gems");
        params.setPrice(6);
        params.setBuyNum(2);
        // Has a space and an ampersand, which URLEncoder rewrites when the stub recomputes the
        // order sign.
        params.setExtraMessage("level 3 & up");
        return params;
    }

    @Test
    public void anOrderNeedsALoginThenIsSignedAndPaid() throws Exception {
        AresSDK.getInstance().start(activity);
        Result<PayOrder> early = new Result<>();
        ApiRequests.submitOrder(params("o-1"), early);
        // Before any login, submitOrder fails with code 7 straight away, so no await is needed.
        assertEquals(Integer.valueOf(7), early.code);
        Host.await(() -> !UserStorage.loadToken(activity).isEmpty());

        Result<PayOrder> order = new Result<>();
        ApiRequests.submitOrder(params("o-1"), order);
        Host.await(() -> order.done);
        assertEquals("o-1", order.data.getOrderId());
        // The stub echoes the money field it was sent, so this checks that the SDK turns price 6
        // and buy number 2 into "1200".
        assertEquals("1200", JSON.parseObject(order.data.getPayInfo()).getString("money"));

        Result<String> unpaid = new Result<>();
        ApiRequests.checkPayCallback("o-1", unpaid);
        // checkPayCallback shows this dialog while its request runs and dismisses it once the
        // answer arrives.
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        Host.await(() -> unpaid.done);
        assertFalse(tip.isShowing());
        // The order was never marked paid, so the stub answers "not paid", which surfaces as 105.
        assertEquals(Integer.valueOf(105), unpaid.code);

        // Plays the payment platform's notice to the callback URL. The stub marks an order paid
        // only if it was submitted first, so this must follow the successful submitOrder.
        HttpURLConnection notice = (HttpURLConnection) new URL(AppConfig.getCallbackUrl()).openConnection();
        notice.setDoOutput(true);
        try (OutputStream out = notice.getOutputStream()) {
            out.write("{\"orderId\":\"o-1\"}".getBytes("UTF-8"));
        }
        // The stub sends HTTP 200 even when it rejects a request, so this only shows that the
        // notice arrived.
        assertEquals(200, notice.getResponseCode());
        Result<String> paid = new Result<>();
        ApiRequests.checkPayCallback("o-1", paid);
        Host.await(() -> paid.done);
        assertEquals("order o-1 paid", paid.data);
    }

    @Test
    public void redemptionCodesAreCheckedOnceAndByLength() throws Exception {
        startAndLogin();
        backend.giveCode("ABCDE");
        Result<String> first = new Result<>();
        ApiRequests.checkRedemptionCode("ABCDE", first);
        Host.await(() -> first.done);
        Result<String> second = new Result<>();
        // The stub removes a code on its first use, so this repeat is answered as used (105).
        ApiRequests.checkRedemptionCode("ABCDE", second);
        Result<String> tooShort = new Result<>();
        ApiRequests.checkRedemptionCode("ABCD", tooShort);
        // The four-letter code is rejected with 21 before the awaited second check returns, with
        // no wait of its own.
        assertEquals(Integer.valueOf(21), tooShort.code);
        Host.await(() -> second.done);

        assertEquals("code ABCDE redeemed", first.data);
        assertEquals(Integer.valueOf(105), second.code);
    }

    @Test
    public void settingsComeFromTheAssetsAndTheManifest() {
        // Reads the test assets' properties file and the manifest meta-data.
        AppConfig.init(activity);
        assertEquals("127.0.0.1:38291", AppConfig.getHost());
        assertEquals("gm-app-key-1001", AppConfig.getAppKey());
        assertEquals(1001, AppConfig.getAppId());
        assertEquals(12, AppConfig.getChannelCode());
        assertEquals("oppo", AppConfig.getChannelName());
        assertEquals("http://127.0.0.1:38291/yunsdk/paycallback/oppo/12", AppConfig.getCallbackUrl());
        assertTrue(AppConfig.isOfflineGame(activity));
        assertFalse(AppConfig.isDebug());
        assertFalse(AppConfig.isNeedPackage());

        // The system AssetManager has none of the app's asset files. Init therefore runs without
        // the properties, and the asserts below show the values it falls back to.
        AppConfig.init(new ContextWrapper(activity) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        });
        assertTrue(AppConfig.isNeedPackage());
        assertEquals("test.sdk-server.example", AppConfig.getHost());
        assertEquals("test", AppConfig.getChannelName());
        assertEquals(0, AppConfig.getChannelCode());
        assertTrue(AppConfig.isTest());
        assertTrue(SwitchManager.isBuyEnabled());
    }

    @Test
    public void theMarketOpensBySearchUnlessTheChannelForbidsIt() throws Exception {
        startAndLogin();
        AppConfig.launchMarket();
        Intent market = shadowOf(activity).getNextStartedActivity();
        // The search query is the app name, with its spaces left as they are in the URI string.
        assertEquals("market://search?q=Girl Magic Makeup", market.getData().toString());

        backend.setSwitch("oppo", "showMarket", false);
        // Without clearing the old config, the await in startAndLogin would pass at once and the
        // new showMarket=false switch would never be loaded.
        SwitchManager.config = null;
        startAndLogin();
        AppConfig.launchMarket();
        // Null means launchMarket started no activity once the channel forbade the market.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loginsFailWithTheirCodes() throws Exception {
        startAndLogin();
        Result<UserInfo> noThirdId = new Result<>();
        LoginManager.thirdPartyLogin(activity, "wechat", "", "Lily", null, noThirdId);
        // An empty third id is rejected with 105 before any request goes out.
        assertEquals(Integer.valueOf(105), noThirdId.code);

        // Changes the installed package's is_offline_game meta-data, and autoLogin then refuses
        // with 36.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("is_offline_game", "false");
        Result<UserInfo> online = new Result<>();
        LoginManager.autoLogin(activity, online);
        assertEquals(Integer.valueOf(36), online.code);

        // Empties AppConfig's params and appKey, and autoLogin then fails with 103.
        Host.set(AppConfig.class, "params", new SDKParams(new HashMap<String, String>()));
        Host.set(AppConfig.class, "appKey", "");
        Result<UserInfo> noKey = new Result<>();
        LoginManager.autoLogin(activity, noKey);
        assertEquals(Integer.valueOf(103), noKey.code);
    }
}
