/*
 * Runs one game session end to end under Robolectric against a local backend stub. The Ares part
 * logs a guest in, reads the channel switches, logs in through a third party, submits and checks
 * an order, redeems a code and uploads an event. The game-center part then binds its proxy
 * service, pays and exits. Each step starts a request with a Result or a callback, blocks in
 * Host.await until a condition shows it has finished, and prints the outcome. GameCenterSDK.init
 * comes before the other game-center calls, and release comes last.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.SinglePayCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;
import com.nearme.game.sdk.component.proxy.ProxyActivity;
import com.nearme.game.sdk.component.proxy.ProxyApiService;
import com.zeus.sdk.AresSDK;
import com.zeus.sdk.Host;
import com.zeus.sdk.Result;
import com.zeus.sdk.api.ApiRequests;
import com.zeus.sdk.api.pay.PayOrder;
import com.zeus.sdk.backend.BackendStub;
import com.zeus.sdk.event.EventUploader;
import com.zeus.sdk.event.GameEvent;
import com.zeus.sdk.param.PayParams;
import com.zeus.sdk.support.AppConfig;
import com.zeus.sdk.switcher.SwitchManager;
import com.zeus.sdk.user.LoginManager;
import com.zeus.sdk.user.UserInfo;
import com.zeus.sdk.user.UserStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

/**
 * A game's use of both parts of the SDK, with the host's part (the backend stand-in, binding the
 * service, launching the started activity) done here. One line a step.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * Filled by the game-center callbacks, which run on the main looper. A non-empty buffer is how
     * the test knows a callback fired, so it is cleared between the pay step and the exit step.
     */
    private final StringBuilder answer = new StringBuilder();

    @Test
    public void game() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The stub answers the SDK's HTTP requests and keeps what it receives; the event step
        // reads that back with kept().
        BackendStub backend = BackendStub.start(activity);
        // Turns the showLogin switch on for the channel named by ZEUS_CHANNEL_NAME, taken from the
        // same assets file the SDK reads, so the switches loaded by start belong to this channel.
        backend.setSwitch(AppConfig.readAssetProperties(activity, "ares_developer_config.properties")
                .get("ZEUS_CHANNEL_NAME"), "showLogin", true);

        // The guest login and the switch loading finish later, so the next line waits for both a
        // stored token and a non-null SwitchManager.config.
        AresSDK.getInstance().start(activity);
        Host.await(() -> !UserStorage.loadToken(activity).isEmpty() && SwitchManager.config != null);
        print("guest login: uid=" + UserStorage.getUid(activity) + " name=" + UserStorage.getUserName(activity)
                + " token=" + UserStorage.loadToken(activity));
        print("switches: login=" + SwitchManager.isLoginEnabled() + " buy=" + SwitchManager.isBuyEnabled()
                + " market=" + SwitchManager.isMarketEnabled());

        // Result holds the outcome of an asynchronous request: done becomes true at the end, with
        // data set on success or code and msg otherwise, which is how the prints below read it.
        Result<UserInfo> third = new Result<>();
        LoginManager.thirdPartyLogin(activity, "wechat", "wx-42", "Mia", null, third);
        Host.await(() -> third.done);
        print("third-party login: uid=" + third.data.uid + " name=" + third.data.userName
                + " nick=" + third.data.nickName + " token=" + third.data.token);

        PayParams params = new PayParams();
        // The order id comes from the third-party uid; for example, uid 7 gives order-7.
        params.setOrderID("order-" + third.data.uid);
        params.setProductId("gems60");
        params.setProductName("60 gems");
        params.setPrice(6);
        params.setBuyNum(1);
        Result<PayOrder> order = new Result<>();
        ApiRequests.submitOrder(params, order);
        Host.await(() -> order.done);
        print("order " + order.data.getOrderId() + ": payInfo=" + order.data.getPayInfo());

        // Acts as the payment channel: it posts a JSON body with the order id to the configured
        // callback URL before the SDK checks the order's pay callback.
        HttpURLConnection notice = (HttpURLConnection) new URL(AppConfig.getCallbackUrl()).openConnection();
        notice.setDoOutput(true);
        try (OutputStream out = notice.getOutputStream()) {
            out.write(("{\"orderId\":\"" + order.data.getOrderId() + "\"}").getBytes("UTF-8"));
        }
        // getResponseCode sends the request and reads its status; the body was written and its
        // stream closed in the try block above.
        print("payment channel's notice to " + AppConfig.getCallbackUrl() + ": HTTP " + notice.getResponseCode());
        Result<String> check = new Result<>();
        ApiRequests.checkPayCallback(order.data.getOrderId(), check);
        Host.await(() -> check.done);
        print("pay check: " + (check.data != null ? check.data : check.code + " " + check.msg));

        // Registers GIFT1 with the backend stub so that the redemption check below has a code to
        // find.
        backend.giveCode("GIFT1");
        Result<String> code = new Result<>();
        ApiRequests.checkRedemptionCode("GIFT1", code);
        Host.await(() -> code.done);
        print("redemption code GIFT1: " + (code.data != null ? code.data : code.code + " " + code.msg));

        GameEvent event = new GameEvent("level_up", System.currentTimeMillis());
        JSONObject content = new JSONObject();
        content.put("level", 2);
        event.setContent(content);
        // Counts the events already kept at the event path, so the wait below is for this upload
        // only, and get(before) reads the new one.
        int before = backend.kept("/client/event/payevent").size();
        EventUploader.getInstance().upload(event);
        Host.await(() -> backend.kept("/client/event/payevent").size() > before);
        print("game event received by the backend: " + backend.kept("/client/event/payevent").get(before));
        backend.stop();

        Application app = RuntimeEnvironment.getApplication();
        ProxyApiService service = Robolectric.setupService(ProxyApiService.class);
        // Makes the SDK's bind to ProxyApiService receive this service's binder from the shadow
        // application.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ProxyApiService.class), service.onBind(null));
        GameCenterSDK.init(activity, "game-1");
        GameCenterSDK.onResume(activity);
        // init and onResume send their requests through the bound service; the wait ends once
        // ProxyApiService has recorded request code 7016.
        Host.await(() -> ProxyApiService.codes.contains(7016));
        print("game center: requests the service got: " + ProxyApiService.codes);

        // Order single-1 for 600 cents with pay type 0, in the field order of the PayInfo
        // constructor.
        PayInfo payInfo = new PayInfo("single-1", 600, 0);
        GameCenterSDK.doSinglePay(activity, payInfo, new SinglePayCallback() {
            @Override
            public void onSuccess(String resultMsg) {
                answer.append("paid: ").append(resultMsg);
            }

            @Override
            public void onFailure(String resultMsg, int resultCode) {
                answer.append("failed ").append(resultCode).append(": ").append(resultMsg);
            }

            @Override
            public void onCallCarrierPay(PayInfo info, boolean bySelectSMSPay) {
                answer.append("carrier pay of ").append(info.getOrder());
            }
        });
        // The result reaches the callback through handlers on the main looper, which Robolectric
        // runs only when idled, so each poll advances the looper 100 ms before checking the
        // buffer.
        Host.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return answer.length() > 0;
        });
        print("single-game pay of " + payInfo.getOrder() + ": " + answer);

        // Cleared so that the exit step's wait sees only the exit callback's text.
        answer.setLength(0);
        GameCenterSDK.onExit(activity, new ApiCallback() {
            @Override
            public void onSuccess(String resultMsg) {
                answer.append("success: ").append(resultMsg);
            }

            @Override
            public void onFailure(String resultMsg, int resultCode) {
                answer.append("failed ").append(resultCode).append(": ").append(resultMsg);
            }
        });
        // onExit asks the system to start an activity, and Robolectric only records the intent, so
        // the test waits for that intent and then creates ProxyActivity from it.
        Host.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent started = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(ProxyActivity.class, started).setup();
        Host.await(() -> answer.length() > 0);
        print("exit guide (" + started.getStringExtra("LAUNCH_COMPONENT") + "): " + answer);
        // release drops the SDK instance, so a later init builds a new one.
        GameCenterSDK.release();
    }

    /**
     * Prefixes each line with [example] so the test's output stands apart in the log.
     */
    private static void print(String line) {
        System.out.println("[example] " + line);
    }
}
