/*
 * On success it sets initDone and wakes the initLock waiters under the lock, then sends the held
 * resume or pause code and resets the slot to Integer.MIN_VALUE. On failure it wakes the waiters
 * without setting initDone, so they report code 1010, and it shows a short Toast with the message.
 */
package com.nearme.game.sdk;

import android.widget.Toast;

import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.plugin.framework.LogUtils;

/**
 * Releases waiters on the init lock and sends a request held back during init.
 */
final class InitCallback implements ApiCallback {

    private GameCenterBase base;

    InitCallback(GameCenterBase object) {
        base = object;
    }

    @Override
    public final void onSuccess(String resultMsg) {
        synchronized (base.initLock) {
            base.initDone = true;
            base.initLock.notifyAll();
        }

        LogUtils.log("GCInternal", "init success.");

        // initDone is already true at this point, so the request is sent rather than held again.
        if (Integer.MIN_VALUE != base.pendingRequestCode) {
            base.sendRequest(base.pendingRequestCode);
            base.pendingRequestCode = Integer.MIN_VALUE;
        }
    }

    @Override
    public final void onFailure(String resultMsg, int resultCode) {
        synchronized (base.initLock) {
            base.initLock.notifyAll();
        }

        Toast.makeText(base.context, "init failed : " + resultMsg, Toast.LENGTH_SHORT).show();
    }
}
