/*
 * Delivers a request's result to its ApiCallback on the main thread: ReplyHandler posts message 1
 * with an array holding the callback and an ApiResult, and handleMessage chooses onSuccess or
 * onFailure by the result code.
 */
package com.nearme.game.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.common.model.ApiResult;

/**
 * Hands a result, message 1 with {callback, result}, to its callback on the main thread.
 */
final class CallbackHandler extends Handler {

    /**
     * Bound to the main looper, so the callbacks run there whatever thread posted the message.
     */
    CallbackHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public final void handleMessage(Message msg) {
        // Messages with any other what value are ignored.
        if (msg.what == 1) {
            Object[] params = (Object[]) msg.obj;
            ApiCallback callback = (ApiCallback) params[0];
            ApiResult result = (ApiResult) params[1];
            // Only code 1001 (ApiResult.SUCCESS) counts as success; any other code, such as 1009,
            // goes to onFailure together with that code.
            if (ApiResult.SUCCESS == result.resultCode) {
                callback.onSuccess(result.resultMsg);
            } else {
                callback.onFailure(result.resultMsg, result.resultCode);
            }
        }
    }
}
