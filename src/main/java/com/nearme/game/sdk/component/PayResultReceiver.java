/*
 * A broadcast receiver tied to one order. It ignores broadcasts for other orders, and on the first
 * broadcast that matches it unregisters itself and reports once. The carrier-pay action, or any
 * code other than ApiResult.SUCCESS, goes to payCallback.onFailure; success goes to callback.
 */
package com.nearme.game.sdk.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.common.model.ApiResult;

/**
 * Waits for the pay result of one order, or for the service's call for carrier pay.
 */
public class PayResultReceiver extends BroadcastReceiver {
    private final String order;
    private final ApiCallback callback;
    private final ApiCallback payCallback;

    public PayResultReceiver(String order, ApiCallback callback, ApiCallback payCallback) {
        this.order = order;
        this.callback = callback;
        this.payCallback = payCallback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts for other orders return without unregistering, so the receiver keeps waiting.
        if (!order.equals(intent.getStringExtra("order"))) {
            return;
        }
        // Unregistered before the callbacks run, so a repeated broadcast for the same order is not
        // reported again.
        context.unregisterReceiver(this);
        String msg = intent.getStringExtra("msg");
        if ("nearme.plugin.aciton.notify.cp_sms_pay".equals(intent.getAction())) {
            // Always reports the fixed code 10501050, whatever code the intent carries.
            payCallback.onFailure(msg, 10501050);
        } else if (ApiResult.SUCCESS == intent.getIntExtra("code", 0)) {
            // When callback is null, the success is dropped; payCallback is called without a null
            // check, so it must not be null.
            if (callback != null) {
                callback.onSuccess(msg);
            }
        } else {
            payCallback.onFailure(msg, intent.getIntExtra("code", 0));
        }
    }
}
