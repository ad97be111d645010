/*
 * Forwards each result to the wrapped callback unchanged. On success it also posts a task to the
 * GameCenterImpl handler that, three seconds later, sends requests 7009 and 7010. Those requests
 * go out only if the last resumed activity can still be reached and is not finishing. Failures
 * pass straight through and schedule nothing.
 */
package com.nearme.game.sdk;

import android.app.Activity;

import com.nearme.game.sdk.callback.ApiCallback;

/**
 * 延迟上报
 */
final class DelayedCallback implements ApiCallback {

    final GameCenterImpl impl;
    private ApiCallback callback;

    DelayedCallback(GameCenterImpl impl, ApiCallback callback) {
        this.impl = impl;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(String resultMsg) {
        callback.onSuccess(resultMsg);

        impl.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // activityRef stays null until onActivityResumed has run once, and the weak
                // referent can be cleared later, so both cases are checked.
                if (impl.activityRef != null) {
                    Activity activity = impl.activityRef.get();
                    if (activity != null && !activity.isFinishing()) { // 游戏Activity活跃条件下
                        impl.sendRequest(7009);
                        impl.sendRequest(7010);
                    }
                }
            }
        }, 3 * 1000);// 3秒后上报消息
    }

    @Override
    public final void onFailure(String resultMsg, int resultCode) {
        callback.onFailure(resultMsg, resultCode);
    }
}
