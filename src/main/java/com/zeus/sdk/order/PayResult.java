/*
 * Records the outcome of one payment for PayResultUploader and PayResultCache. Its payNo comes
 * from Md5Helper.hashKey on the channel and orderId, the same derivation PayLogEntry uses. A
 * result and a log entry for the same order therefore carry the same payNo.
 */
package com.zeus.sdk.order;

import com.alibaba.fastjson.JSONObject;
import com.zeus.sdk.paylog.Md5Helper;

public class PayResult {

    private String payNo;
    private String channel;
    private String orderId;
    private boolean result; //支付结果
    private String message;

    public PayResult() {
    }

    public PayResult(String channel, String orderId, boolean result) {
        this.payNo = Md5Helper.hashKey(channel, orderId);
        this.channel = channel;
        this.orderId = orderId;
        this.result = result;
    }

    public PayResult(String channel, String orderId, boolean result, String message) {
        this(channel, orderId, result);
        this.message = message;
    }

    public String getPayNo() {
        return payNo;
    }

    /**
     * Replaces the derived payNo; PayResultCache.save replaces rows by whatever value is set here.
     */
    public void setPayNo(String payNo) {
        this.payNo = payNo;
    }

    public String getChannel() {
        return channel;
    }

    public String getOrderId() {
        return orderId;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put("payNo", payNo);
        json.put("channel", channel);
        json.put("orderId", orderId);
        json.put("result", result);
        json.put("message", message);

        return json;
    }

}
