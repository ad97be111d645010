/*
 * Sends pay log entries to /client/paylog/uploadLog, with PayLogCache as the local store. Each
 * entry becomes its order's JSON with payNo added, and one or more of these maps go into a
 * {"data": [...]} body. The DataSender hooks cover building a body for one entry, loading all
 * cached entries into one body, saving, clearing, and posting through the shared Volley
 * RequestManager. upload wraps a PayOrder into a PayLogEntry and passes it to the inherited
 * sendData with no callback.
 */
package com.zeus.sdk.paylog;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zeus.sdk.DataCallback;
import com.zeus.sdk.report.db.DataSender;
import com.zeus.sdk.order.PayOrder;
import com.zeus.sdk.support.net.ApiUrl;
import com.zeus.sdk.support.net.JsonPostRequest;
import com.zeus.sdk.support.net.RequestManager;
import com.zeus.sdk.tools.LogUtils;

import java.util.List;

public class PayLogUploader extends DataSender<PayLogEntry> {

    private static final String TAG = PayLogUploader.class.getName();

    private static PayLogUploader instance = null;

    private PayLogUploader() {
    }

    public static synchronized PayLogUploader getInstance() {
        if (instance == null) {
            instance = new PayLogUploader();
        }

        return instance;
    }

    @Override
    public boolean isCacheOnly() {
        // True as soon as one pay log row is cached.
        return PayLogCache.getInstance().hasRecords();
    }

    /**
     * save pay log to cache
     *
     * @param context 上下文
     * @param data    支付数据
     * @return result
     */
    @Override
    public boolean saveToLocal(Context context, PayLogEntry data) {
        LogUtils.d(TAG, "save pay log to cache");
        PayLogCache.getInstance().save(data);
        // Always returns true, because PayLogCache.save returns nothing.
        return true;
    }

    @Override
    public JSONObject buildRequestJson(Context context, PayLogEntry data) {
        JSONObject content = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            JSONObject orderJson = data.getOrder().toJson();
            orderJson.put("payNo", data.getPayNo());
            array.add(orderJson);
            content.put("data", array);
        } catch (Exception e) {
            content = null;
            LogUtils.e(TAG, "JSONException", e);
        }
        return content;
    }

    @Override
    public void postRequest(Context context, JSONObject body, final DataCallback callback) {
        LogUtils.d(TAG, "upload pay log:");

        if (body != null) {
            LogUtils.d(TAG, "pay log:" + body.toString());
            String url = ApiUrl.getUrl("/client/paylog/uploadLog");
            JsonPostRequest jsonRequest = new JsonPostRequest(Request.Method.POST,
                    url,
                    body,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            LogUtils.d(TAG, "response:" + JSON.toJSONString(response));
                            try {
                                // A missing success key reads as null, so onSuccess may receive
                                // "null" as well as "true" or "false". Any exception, including
                                // one from a null response, goes to onFailed with code 105.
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
                            // Network and HTTP errors are passed to the inherited handleError.
                            handleError(error, callback);
                        }
                    }
            );

            RequestManager.getInstance().add(jsonRequest);
        }
    }

    @Override
    public void deleteLocal(Context context) {
        PayLogCache.getInstance().clear();
    }

    @Override
    public JSONObject loadLocal(Context context) {
        JSONObject content = null;
        List<PayLogEntry> payDataList = PayLogCache.getInstance().loadAll();
        if (payDataList != null && payDataList.size() > 0) {
            content = new JSONObject();
            JSONArray array = new JSONArray();
            for (PayLogEntry pd : payDataList) {
                try {
                    JSONObject orderJson = pd.getOrder().toJson();
                    LogUtils.d(TAG, "payData:" + JSON.toJSONString(pd));
                    orderJson.put("payNo", pd.getPayNo());

                    array.add(orderJson);
                } catch (Exception e) {
                    LogUtils.e(TAG, "JSONException", e);
                }
            }

            content.put("data", array);
        }
        return content;
    }

    public void upload(Context context, PayOrder order) {
        // Building the entry computes payNo from the order's channel and orderId, so the order
        // must not be null.
        PayLogEntry entry = new PayLogEntry(order);
        sendData(context, entry, null);
    }
}
