/*
 * Stand-in for the game service plugin's API service, a host program that can't be had here.
 * It answers the SDK's requests through a Messenger: 7001 inits, 7008 pays (and broadcasts the
 * result), 7012 answers the signed-in user; 7009, 7010, 7013, 7016 and 7017 are kept and
 * acknowledged. No real account or payment is behind it.
 */
package com.nearme.game.sdk.component.proxy;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.nearme.game.sdk.common.model.ApiResult;
import com.nearme.game.sdk.common.model.biz.GameCenterSettings;
import com.nearme.game.sdk.common.model.biz.PayInfo;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class ProxyApiService extends Service {
    public static final int FAILED = 1004;

    /** Codes and decoded params of the requests kept, in arrival order. */
    public static final List<Integer> codes = Collections.synchronizedList(new ArrayList<Integer>());
    public static final List<Object> params = Collections.synchronizedList(new ArrayList<Object>());

    static GameCenterSettings settings;
    static JSONObject user;
    private static long nextUserId = 1;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handle(msg);
        }
    };
    private final Messenger messenger = new Messenger(handler);

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    /** The login activity signs in one user for the game; a new sign-in gets a fresh token. */
    static synchronized JSONObject signIn() {
        if (user == null) {
            user = new JSONObject();
            user.put("id", nextUserId++);
        }
        user.put("token", UUID.randomUUID().toString());
        return user;
    }

    private void handle(Message msg) {
        Object param = readParams(msg.getData().getByteArray("key_params"));
        codes.add(msg.what);
        params.add(param);
        switch (msg.what) {
            case 7001:
                GameCenterSettings init = (GameCenterSettings) param;
                if (init == null || TextUtils.isEmpty(init.appKey)) {
                    reply(msg, FAILED, "app key is empty");
                } else {
                    settings = init;
                    reply(msg, ApiResult.SUCCESS, "init " + init.pkgName);
                }
                break;
            case 7008:
                pay(msg, (PayInfo) param);
                break;
            case 7012:
                JSONObject signedIn = user;
                if (signedIn == null) {
                    reply(msg, FAILED, "no user signed in");
                } else {
                    reply(msg, ApiResult.SUCCESS, signedIn.toJSONString());
                }
                break;
            case 7009:
            case 7010:
            case 7013:
            case 7016:
            case 7017:
                reply(msg, ApiResult.SUCCESS, "received " + msg.what);
                break;
            default:
                reply(msg, FAILED, "unknown request " + msg.what);
                break;
        }
    }

    /**
     * Replies with the order, then, as the user pays half a second later, broadcasts its result:
     * a positive amount pays; a single game's pay of a carrier type (not 0) is handed back for
     * carrier pay instead.
     */
    private void pay(Message msg, PayInfo payInfo) {
        reply(msg, ApiResult.SUCCESS, payInfo.getOrder());
        final Intent intent = new Intent("nearme.pay.response");
        intent.putExtra("order", payInfo.getOrder());
        if (settings != null && settings.isSingleGame && payInfo.getType() != 0) {
            intent.setAction("nearme.plugin.aciton.notify.cp_sms_pay");
            intent.putExtra("msg", "carrier pay of type " + payInfo.getType());
        } else if (payInfo.getAmount() > 0) {
            intent.putExtra("code", ApiResult.SUCCESS);
            intent.putExtra("msg", "paid " + payInfo.getAmount());
        } else {
            intent.putExtra("code", FAILED);
            intent.putExtra("msg", "amount must be positive: " + payInfo.getAmount());
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendBroadcast(intent);
            }
        }, 500);
    }

    static void reply(Messenger to, long seq, int code, String text) {
        Message answer = Message.obtain();
        Bundle data = new Bundle();
        data.putLong("key_seq", seq);
        data.putInt("key_result_code", code);
        data.putString("key_result_msg", text);
        answer.setData(data);
        try {
            to.send(answer);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private static void reply(Message msg, int code, String text) {
        if (msg.replyTo != null) {
            reply(msg.replyTo, msg.getData().getLong("key_seq"), code, text);
        }
    }

    private static Object readParams(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
