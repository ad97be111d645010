/*
 * Wraps the caller's pay callback for request 7008. A success with a non-empty message registers a
 * PayResultReceiver for both pay actions and passes it the message, the caller's callback and this
 * object; an empty message registers nothing. A failure with code 10501050 for a SinglePayCallback
 * becomes onCallCarrierPay(info, true). Other failures are forwarded, and with a null callback
 * they are dropped.
 */
package com.nearme.game.sdk;

import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.SinglePayCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;
import com.nearme.game.sdk.component.PayResultReceiver;

/**
 * Waits for the pay result broadcast, or falls back to carrier pay for single games.
 */
final class PayCallback implements ApiCallback {
    private Context context;
    private ApiCallback callback;
    private PayInfo info;

    PayCallback(Context context, ApiCallback callback, PayInfo info) {
        this.context = context;
        this.callback = callback;
        this.info = info;
    }

    @Override
    public final void onSuccess(String resultMsg) {
        if (!TextUtils.isEmpty(resultMsg)) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("nearme.pay.response");
            filter.addAction("nearme.plugin.aciton.notify.cp_sms_pay");
            context.registerReceiver(new PayResultReceiver(resultMsg, callback, this), filter);
        }
    }

    @Override
    public final void onFailure(String resultMsg, int resultCode) {
        if (callback != null) {
            if (10501050 == resultCode && callback instanceof SinglePayCallback) {
                ((SinglePayCallback) callback).onCallCarrierPay(info, true);
            } else {
                callback.onFailure(resultMsg, resultCode);
            }
        }
    }
}
