package com.zeus.sdk.report.db;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.zeus.sdk.DataCallback;
import com.zeus.sdk.support.AppConfig;
import com.zeus.sdk.tools.LogUtils;

/**
 * Sends records to the backend, or keeps them in a local cache until the next upload.
 */
public abstract class DataSender<T> {
    private static final String TAG = DataSender.class.getName();

    /**
     * True while cached records wait, so that new ones queue behind them.
     */
    public abstract boolean isCacheOnly();

    public abstract boolean saveToLocal(Context context, T data);

    public abstract JSONObject buildRequestJson(Context context, T data);

    /**
     * Posts the request; the callback gets "true" or "false" from the backend's success field,
     * or a failure.
     */
    public abstract void postRequest(Context context, JSONObject body, DataCallback callback);

    public abstract void deleteLocal(Context context);

    public abstract JSONObject loadLocal(Context context);

    /**
     * Sends one record at once, or caches it while records wait, without a network, or when the
     * send fails.
     */
    public void sendData(final Context context, final T data, final DataCallback callback) {
        if (isCacheOnly() || !AppConfig.isNetworkAvailable(context)) {
            saveToLocal(context, data);
            if (callback != null) {
                callback.onFailed(104, "saved to cache");
            }
            return;
        }
        postRequest(context, buildRequestJson(context, data), new DataCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!"true".equals(result)) {
                    saveToLocal(context, data);
                }
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                saveToLocal(context, data);
                if (callback != null) {
                    callback.onFailed(code, msg);
                }
            }
        });
    }

    public void handleError(VolleyError error, DataCallback callback) {
        LogUtils.e(TAG, "VolleyError", error);
        if (callback != null) {
            callback.onFailed(104, String.valueOf(error));
        }
    }

    public boolean needsUpload() {
        return isCacheOnly();
    }

    /**
     * Sends the cached records as one batch; the cache is cleared once the backend took them.
     */
    public void upload(final Context context) {
        JSONObject batch = loadLocal(context);
        if (batch == null) {
            return;
        }
        postRequest(context, batch, new DataCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if ("true".equals(result)) {
                    deleteLocal(context);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                LogUtils.w(TAG, "upload failed, cache kept: " + msg);
            }
        });
    }
}
