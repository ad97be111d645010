/*
 * Static calls to the SDK server: creating a pay order, exchanging a login token for an SDK user,
 * checking a redemption code and confirming a payment. Each method builds a JsonPostRequest for a
 * path from ApiUrl, queues it on the shared RequestManager and returns at once, so the result
 * reaches the caller later through its DataCallback. The server replies with a boolean success
 * flag, a message and sometimes data. A refusal, an exception while reading the reply, or a Volley
 * error is reported as failure code 105, with either the server message, the exception text or a
 * fixed message.
 */
package com.zeus.sdk.api;

import android.app.ProgressDialog;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zeus.sdk.AresSDK;
import com.zeus.sdk.DataCallback;
import com.zeus.sdk.api.pay.PayOrder;
import com.zeus.sdk.user.UserStorage;
import com.zeus.sdk.param.AresToken;
import com.zeus.sdk.param.PayParams;
import com.zeus.sdk.support.AppConfig;
import com.zeus.sdk.support.info.DeviceInfo;
import com.zeus.sdk.support.net.ApiUrl;
import com.zeus.sdk.support.net.JsonPostRequest;
import com.zeus.sdk.support.net.RequestManager;
import com.zeus.sdk.tools.EncryptUtils;
import com.zeus.sdk.tools.InnerTools;
import com.zeus.sdk.tools.LogUtils;
import com.zeus.sdk.tools.MapSignature;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ApiRequests {
    private static final String TAG = ApiRequests.class.getName();

    /**
     * Throws before any other work if the callback is null. It needs a stored login token: without
     * one it fails with code 7 and sends nothing. With a token, it posts the order fields and
     * their sign to the unify-order endpoint. On success, the returned data string is wrapped with
     * the caller's order ID into a PayOrder.
     */
    public static void submitOrder(PayParams params, final DataCallback<PayOrder> callback) {
        String encodeSign = null;
        if (callback == null) {
            throw new NullPointerException("DataCallback cannot be null!");
        }
        // The token is never put into the request body. It only decides whether the order is
        // submitted at all.
        String token = UserStorage.loadToken(AresSDK.getInstance().getContext());
        if (!TextUtils.isEmpty(token)) {
            // The order ID is captured as a final local so the response listener can pair the
            // server's data with it.
            final String orderId = params.getOrderID();
            Map<String, String> data = new HashMap<>();
            data.put("channelID", "" + AppConfig.getChannelCode());
            data.put("orderID", params.getOrderID());
            data.put("devOrderID", params.getDevOrderId());
            data.put("productID", params.getProductId());
            data.put("productName", params.getProductName());
            data.put("productDesc", params.getProductDesc());
            // The multiplication runs before the string concatenation, so the field holds the
            // total times 100. For example, a price of 6 and a buy count of 2 give 6 * 100 * 2 =
            // 1200.
            data.put("money", "" + params.getPrice() * 100 * params.getBuyNum());
            data.put("extension", params.getExtraMessage());
            data.put("signType", "md5");
            // The sign is the MD5 of the URL-encoded, sorted parameter string
            String sortedStr = MapSignature.buildSortedStr(data);
            try {
                encodeSign = URLEncoder.encode(sortedStr, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                LogUtils.e(TAG, "UnsupportedEncodingException", e);
            }
            LogUtils.d(TAG, "The encoded getOrderID sign is " + encodeSign);
            String sign = EncryptUtils.md5(encodeSign).toLowerCase();
            LogUtils.d(TAG, "sign is " + sign);
            // The sign is added only after the sorted string is built, so it is not part of the
            // text it signs, while signType is.
            data.put("sign", sign);
            // The string map becomes a fastjson object that serves as the POST body.
            JSONObject json = (JSONObject) JSON.toJSON(data);
            JsonPostRequest req = new JsonPostRequest(Request.Method.POST, ApiUrl.getUrl("/client/order/unifyOrder"), json, new Response.Listener<JSONObject>() {
                public void handleResponse(JSONObject response) {
                    try {
                        // Any exception raised while reading the reply, including from this flag,
                        // ends in the catch below and is reported as code 105.
                        if (response.getBoolean("success")) {
                            String jsonData = response.getString("data");
                            PayOrder order = new PayOrder(orderId, jsonData);
                            LogUtils.d(ApiRequests.TAG, "result:" + order.getPayInfo());
                            callback.onSuccess(order);
                        } else {
                            callback.onFailed(105, response.getString("message"));
                        }
                    } catch (Exception e) {
                        callback.onFailed(105, e.getMessage());
                        LogUtils.e(ApiRequests.TAG, "JSONException", e);
                    }
                }

                @Override
                public void onResponse(JSONObject response) {
                    handleResponse(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.e(ApiRequests.TAG, "VolleyError", error);
                    callback.onFailed(105, error.getMessage());
                }
            });
            // Queuing returns immediately. The callback fires later from one of the two listeners.
            RequestManager.getInstance().add(req);
            return;
        }
        // Reached only when no token is stored.
        LogUtils.e(TAG, "The user not logined. the token is null");
        callback.onFailed(7, null);
    }

    /**
     * Unlike the other methods, this one accepts a null callback and checks for null on every
     * path. It sends the app ID, the channel code, the device ID, and the given token under
     * "extension". On success it copies the user ID, the SDK user ID and name, the new token and
     * the returned extension from the data object into an AresToken.
     */
    public static void authenticate(String token, final DataCallback<AresToken> callback) {
        JSONObject data = new JSONObject();
        String appId = "" + AppConfig.getAppId();
        String channelId = "" + AppConfig.getChannelCode();
        data.put("appID", appId);
        data.put("channelID", channelId);
        data.put("extension", token);
        data.put("deviceID", DeviceInfo.getDeviceId(AresSDK.getInstance().getContext()));
        JsonPostRequest req = new JsonPostRequest(Request.Method.POST,
                ApiUrl.getUrl("/client/user/auth"),
                data,
                new Response.Listener<JSONObject>() {
                    private void handleResponse(JSONObject response) {
                        try {
                            if (response.getBoolean("success")) {
                                JSONObject jsonData = response.getJSONObject("data");
                                long userId = jsonData.getLongValue("userID");
                                String sdkUserId = jsonData.getString("sdkUserID");
                                String sdkUserName = jsonData.getString("sdkUserName");
                                String userToken = jsonData.getString("token");
                                String extensionBack = jsonData.getString("extension");
                                AresToken aresToken = new AresToken(userId, sdkUserId, sdkUserName, userToken, extensionBack);
                                if (callback != null) {
                                    callback.onSuccess(aresToken);
                                }
                            } else if (callback != null) {
                                callback.onFailed(105, response.getString("message"));
                            }
                        } catch (Exception e) {
                            if (callback != null) {
                                callback.onFailed(105, e.getMessage());
                            }
                            LogUtils.e(ApiRequests.TAG, "JSONException", e);
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        handleResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.e(ApiRequests.TAG, "VolleyError", error);
                        if (callback != null) {
                            callback.onFailed(105, error.getMessage());
                        }
                    }
                }
            );
        RequestManager.getInstance().add(req);
    }

    /**
     * Checks the code locally before any network work. Only non-empty codes of length 5, 16 or 19
     * reach the server. For example, a 6-character code fails at once with code 21 and no request.
     * On success, the callback receives the server's message, because the reply's data is not
     * read.
     */
    public static void checkRedemptionCode(String code, final DataCallback<String> callback) {
        if (callback == null) {
            throw new NullPointerException("DataCallback cannot be null!");
        }
        LogUtils.d(TAG, "Start check redemptionCode:" + code);
        if (!TextUtils.isEmpty(code) && (code.length() == 5 || code.length() == 16 || code.length() == 19)) {
            // Sent as a GET with no body. The code is appended to the query string exactly as the
            // caller passed it.
            JsonPostRequest req = new JsonPostRequest(Request.Method.GET, ApiUrl.getUrl("/client/redemption/checkRedemption") + "?code=" + code, null, new Response.Listener<JSONObject>() {
                private void handleResponse(JSONObject response) {
                    try {
                        // The flag is a boxed Boolean, and the if below unboxes it.
                        Boolean success = response.getBoolean("success");
                        String msg = response.getString("message");
                        LogUtils.i(ApiRequests.TAG, "Use redemptionCode," + success + "  " + msg);
                        if (success) {
                            callback.onSuccess(msg);
                        } else {
                            callback.onFailed(105, msg);
                        }
                    } catch (Exception e) {
                        LogUtils.e(ApiRequests.TAG, "JSONException", e);
                        // Parse errors are reported with a fixed message rather than the exception
                        // text.
                        callback.onFailed(105, "数据异常");
                    }
                }

                @Override
                public void onResponse(JSONObject response) {
                    handleResponse(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.e(ApiRequests.TAG, "VolleyError", error);
                    callback.onFailed(105, "数据异常");
                }
            });
            RequestManager.getInstance().add(req);
            return;
        }
        callback.onFailed(21, "兑换码错误");
    }

    /**
     * Shows a progress dialog on the SDK context while the server confirms the order, then passes
     * the server's message to the callback on success. A server refusal, a parse error or a Volley
     * error each fail with code 105.
     */
    public static void checkPayCallback(final String orderId, final DataCallback<String> callback) {
        if (callback == null) {
            throw new NullPointerException("DataCallback cannot be null!");
        }
        LogUtils.d(TAG, "Start check PayCallback:" + orderId);
        final ProgressDialog dialog = InnerTools.showProgressTip(AresSDK.getInstance().getContext(), "支付结果确认中，请稍后...");
        JsonPostRequest req = new JsonPostRequest(Request.Method.GET, ApiUrl.getUrl("/client/paycallback/checkPayCallback") + "?orderId=" + orderId, null, new Response.Listener<JSONObject>() {
            private void handleResponse(JSONObject response) {
                // The dialog is hidden before parsing, so it closes even when reading the reply
                // throws.
                InnerTools.hideProgressTip(dialog);
                try {
                    Boolean success = response.getBoolean("success");
                    String msg = response.getString("message");
                    LogUtils.i(ApiRequests.TAG, "check PayCallback," + success + "  " + msg);
                    if (success) {
                        callback.onSuccess(msg);
                    } else {
                        callback.onFailed(105, msg);
                    }
                } catch (Exception e) {
                    LogUtils.e(ApiRequests.TAG, "JSONException", e);
                    callback.onFailed(105, "数据异常");
                }
            }

            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error path hides the dialog too, so the dialog closes whichever listener
                // runs.
                InnerTools.hideProgressTip(dialog);
                LogUtils.e(ApiRequests.TAG, "VolleyError", error);
                callback.onFailed(105, "数据异常");
            }
        });
        RequestManager.getInstance().add(req);
    }
}
