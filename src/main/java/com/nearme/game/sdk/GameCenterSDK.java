/*
 * The game-center client's static front: each call forwards to one shared GameCenterImpl, which
 * the first init creates and release drops. Each request maps to a fixed request code; some
 * requests start a game activity, and the others go to the service with or without a callback.
 * init must run before any other call, because the other calls use impl directly. A second init
 * before release keeps the first instance and its settings.
 */
package com.nearme.game.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.SinglePayCallback;
import com.nearme.game.sdk.common.model.biz.GameCenterSettings;
import com.nearme.game.sdk.common.model.biz.PayInfo;
import com.nearme.game.sdk.common.model.biz.ReportParam;

/**
 * A game's entry to the game service: init once from the main process, then each request.
 */
public final class GameCenterSDK {

    /**
     * Null before init and after release.
     */
    private static GameCenterImpl impl;

    /**
     * Settings from the manifest's meta-data.
     */
    public static synchronized void init(Context context, String gameId) {
        if (impl == null) {
            impl = new GameCenterImpl(context, gameId);
        }
    }

    public static synchronized void init(Context context, GameCenterSettings settings) {
        if (impl == null) {
            impl = new GameCenterImpl(context, settings);
        }
    }

    public static void doLogin(Context context, ApiCallback callback) {
        // Login starts a game activity with code 7003, and the caller's callback is wrapped in a
        // DelayedCallback.
        impl.startGameActivity(context, 7003, new DelayedCallback(impl, callback));
    }

    public static void onExit(Activity activity, ApiCallback callback) {
        // Exit also starts a game activity, with code 7015, and passes the caller's callback
        // unwrapped.
        impl.startGameActivity(activity, 7015, callback);
    }

    public static void doPay(Context context, PayInfo payInfo, ApiCallback callback) {
        impl.doPay(context, payInfo, callback);
    }

    public static void doSinglePay(Context context, PayInfo payInfo, SinglePayCallback callback) {
        impl.doSinglePay(context, payInfo, callback);
    }

    public static void onResume(Activity activity) {
        impl.onActivityResumed(activity);
    }

    public static void onPause() {
        // Sends only code 7017; no callback is given, so the game gets no answer.
        impl.sendRequest(7017);
    }

    public static void doGetUserInfo(ApiCallback callback) {
        impl.sendCallbackRequest(callback);
    }

    public static void doReport(ReportParam param) {
        impl.sendParamRequest(param);
    }

    public static boolean isLaunchedFromGameCenter(Context context, Intent data) {
        return GameCenterImpl.isLaunchedFromGameCenter(context, data);
    }

    /**
     * impl is cleared after its own release, so a following init creates a new instance.
     */
    public static synchronized void release() {
        impl.release();
        impl = null;
    }
}
