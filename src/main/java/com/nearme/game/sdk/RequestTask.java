/*
 * Runs on a worker thread, such as one from GCExecutor, because it can block. It waits on bindLock
 * while the service messenger is null. Unless its request code is in singleAllowedCodes, it also
 * waits on initLock until init is done. It then registers its callback under a new sequence number
 * and sends the request, with the params and that number, to the service, naming callbackMessenger
 * as the reply target. If the service is still missing, init is not done or the send throws, fail
 * posts an error result instead.
 */
package com.nearme.game.sdk;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.common.model.ApiRequest;
import com.nearme.game.sdk.common.model.ApiResult;
import com.nearme.plugin.framework.LogUtils;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Waits for the service and for init, then sends one request to the service.
 */
final class RequestTask implements Runnable {
    /**
     * Shared by all tasks, so sequence numbers are unique in the process; the first one is 1.
     */
    private static final AtomicLong sequence = new AtomicLong();
    private final GameCenterBase base;
    private final ApiRequest request;
    private final ApiCallback callback;

    RequestTask(GameCenterBase base, ApiRequest request, ApiCallback callback) {
        this.base = base;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            synchronized (base.bindLock) {
                if (base.serviceMessenger == null) {
                    // The pending retry is removed first, so at most one bind retry is queued; it
                    // runs after 1000 ms, and this thread waits until bindLock is notified.
                    base.handler.removeCallbacks(base.bindRetryTask);
                    base.handler.postDelayed(base.bindRetryTask, 1000);
                    base.bindLock.wait();
                }
            }
            // Read again after the wait: if no service arrived, the messenger is still null and
            // the request fails with 1009.
            Messenger service = base.serviceMessenger;
            if (service == null) {
                fail(1009, "request " + request.requestCode + " failed, service not connected.");
                return;
            }

            // Codes in singleAllowedCodes may be sent before init finishes; all other codes wait.
            if (!base.initDone && !GameCenterBase.singleAllowedCodes.contains(request.requestCode)) {
                synchronized (base.initLock) {
                    // Checked again under the lock, because init may have finished between the
                    // first check and taking the lock.
                    if (!base.initDone) {
                        // Posts initTimeoutTask to run after 5000 ms, then waits until initLock is
                        // notified; initDone is checked again afterwards.
                        base.handler.postDelayed(base.initTimeoutTask, 5000/*init time out*/);
                        base.initLock.wait();
                    }
                }
                if (!base.initDone) {
                    fail(1010, "request " + request.requestCode + " failed, for init not accomplished.");
                    return;
                }
            }

            long seq = sequence.incrementAndGet();
            // Without a callback, nothing is registered, and ReplyHandler drops the reply.
            if (callback != null) {
                synchronized (GameCenterBase.callbacks) {
                    GameCenterBase.callbacks.put(seq, callback);
                }
            }
            Message message = Message.obtain(null, request.requestCode);
            Bundle data = new Bundle();
            data.putLong("key_seq", seq);
            data.putByteArray("key_params", request.params);
            message.setData(data);
            // The service answers through callbackMessenger, where key_seq finds this callback
            // again.
            message.replyTo = base.callbackMessenger;
            try {
                service.send(message);
            } catch (RemoteException e) {
                // The entry is removed because a request that was never sent gets no reply.
                synchronized (GameCenterBase.callbacks) {
                    GameCenterBase.callbacks.remove(seq);
                }
                fail(1009, "request " + request.requestCode + " failed, " + e);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the reason, then posts message 1 with {callback, result} to base.handler, the same
     * layout CallbackHandler reads; for example, fail(1010, reason) carries code 1010 and that
     * reason as the message.
     */
    private void fail(int code, String reason) {
        LogUtils.log("GCInternal", reason);
        if (callback != null) {
            ApiResult result = new ApiResult();
            result.resultCode = code;
            result.resultMsg = reason;
            Message message = base.handler.obtainMessage(1);
            message.obj = new Object[]{callback, result};
            base.handler.sendMessage(message);
        }
    }
}
