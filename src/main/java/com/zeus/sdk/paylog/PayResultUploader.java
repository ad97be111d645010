/*
 * Sends PayResult records to /client/paylog/uploadResult, with PayResultCache as the local store.
 * A single result, or every cached result, is wrapped as {"data": [...]} using PayResult.toJson.
 * The DataSender hooks it fills cover building, loading, saving, clearing, and posting through the
 * shared Volley RequestManager.
 */
package com.zeus.sdk.paylog;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zeus.sdk.DataCallback;
import com.zeus.sdk.report.db.DataSender;
import com.zeus.sdk.order.PayResult;
import com.zeus.sdk.support.net.ApiUrl;
import com.zeus.sdk.support.net.JsonPostRequest;
import com.zeus.sdk.support.net.RequestManager;
import com.zeus.sdk.tools.LogUtils;

import java.util.List;

public class PayResultUploader extends DataSender<PayResult> {

    private static final String TAG = PayResultUploader.class.getName();

    private static PayResultUploader instance = null;

    private PayResultUploader() {
    }

    public static synchronized PayResultUploader getInstance() {
        if (instance == null) {
            instance = new PayResultUploader();
        }

        return instance;
    }

    @Override
    public boolean isCacheOnly() {
        // True once any result row is cached.
        return PayResultCache.getInstance().hasRecords();
    }

    /**
     * save pay result to cache
     *
     * @param context 上下文
     * @param data    支付数据
     * @return result
     */
    @Override
    public boolean saveToLocal(Context context, PayResult data) {
        LogUtils.d(TAG, "save game info to cache");
        // Always returns true, because PayResultCache.save returns nothing.
        PayResultCache.getInstance().save(data);
        return true;
    }

    @Override
    public JSONObject buildRequestJson(Context context, PayResult data) {
        JSONObject content = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            array.add(data.toJson());
            content.put("data", array);
        } catch (Exception e) {
            content = null;
            LogUtils.e(TAG, "JSONException", e);
        }
        return content;
    }

    @Override
    public void postRequest(Context context, JSONObject body, final DataCallback callback) {
        LogUtils.d(TAG, "upload pay result");

        if (body != null) {
            LogUtils.d(TAG, "pay result:" + body.toString());
            String url = ApiUrl.getUrl("/client/paylog/uploadResult");
            JsonPostRequest jsonRequest = new JsonPostRequest(Request.Method.POST,
                    url,
                    body,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // A missing success key reads as null, so onSuccess can receive
                                // "null", "true" or "false"; it only means a JSON reply arrived.
                                // Exceptions, such as one from a null response, go to onFailed
                                // with code 105.
                                Boolean result = response.getBoolean("success");
                                if (callback != null) {
                                    callback.onSuccess("" + result);
                                }
                                LogUtils.d(TAG, "result:" + result);
                            } catch (Exception e) {
                                if (callback != null) {
                                    callback.onFailed(105, e.getMessage());
                                }
                                LogUtils.e(TAG, "JSONException", e);
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network and HTTP errors go to the inherited handleError.
                            handleError(error, callback);
                        }
                    }
            );

            RequestManager.getInstance().add(jsonRequest);
        }
    }

    @Override
    public void deleteLocal(Context context) {
        PayResultCache.getInstance().clear();
    }

    @Override
    public JSONObject loadLocal(Context context) {
        JSONObject content = null;
        List<PayResult> payDataList = PayResultCache.getInstance().loadAll();
        if (payDataList != null && payDataList.size() > 0) {
            content = new JSONObject();
            try {
                JSONArray array = new JSONArray();
                for (PayResult pd : payDataList) {
                    array.add(pd.toJson());
                }

                content.put("data", array);
            } catch (Exception e) {
                content = null;
                LogUtils.e(TAG, "JSONException", e);
            }
        }
        return content;
    }
}
