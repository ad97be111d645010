/*
 * Runs on the main looper and matches each reply to its request by the key_seq value that
 * RequestTask put into the request. It takes the callback out of the shared
 * GameCenterBase.callbacks map, builds an ApiResult from key_result_code and key_result_msg, and
 * passes both to CallbackHandler, which calls onSuccess or onFailure.
 */
package com.nearme.game.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.common.model.ApiResult;

/**
 * Takes the replies of the service and of the proxy activity, and hands each to the callback
 * kept under its sequence number.
 */
final class ReplyHandler extends Handler {
    private final Handler callbackHandler = new CallbackHandler();

    ReplyHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public final void handleMessage(Message msg) {
        Bundle data = msg.getData();
        long seq = data.getLong("key_seq");
        ApiCallback callback;
        // Get and remove happen under the map's lock, so a second reply with the same sequence
        // number finds nothing.
        synchronized (GameCenterBase.callbacks) {
            callback = GameCenterBase.callbacks.get(seq);
            GameCenterBase.callbacks.remove(seq);
        }
        // Requests sent without a callback were never registered, so their replies stop here, as
        // do replies with unknown numbers; a missing key_seq reads as 0, which RequestTask's
        // counter starts past.
        if (callback == null) {
            return;
        }
        ApiResult result = new ApiResult();
        result.resultCode = data.getInt("key_result_code");
        result.resultMsg = data.getString("key_result_msg");
        // The second hop leaves the choice between success and failure to CallbackHandler alone.
        Message message = callbackHandler.obtainMessage(1);
        message.obj = new Object[]{callback, result};
        callbackHandler.sendMessage(message);
    }
}
