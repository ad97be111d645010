/*
 * Describes one purchase order and turns it into the JSON map that PayLogUploader sends. create
 * copies the fields of a PayParams, takes the channel from AppConfig and stamps the current time.
 * toJson then writes every field under its own name. PayLogEntry derives its payNo from the
 * channel and orderId held here.
 */
package com.zeus.sdk.order;

import com.alibaba.fastjson.JSONObject;
import com.zeus.sdk.param.PayParams;
import com.zeus.sdk.support.AppConfig;

/**
 * 支付订单
 */
public class PayOrder {

    private String orderId; // OrderID
    private String productId;
    private String productName;
    private String productDesc;
    private int price; // 价格
    private int buyNum;
    private int coinNum;
    private boolean result;
    private long occurTime; // 发生时间
    private String extra;
    private String devOrderId; // 开发者订单ID
    private String channel;

    public PayOrder() {
    }

    /**
     * channel and orderId are set only here and have no setters; together they feed
     * Md5Helper.hashKey in PayLogEntry.
     */
    public PayOrder(String channel, String orderId) {
        this.channel = channel;
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setOccurTime(long occurTime) {
        this.occurTime = occurTime;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * Each of the twelve fields is written under the same name as the field.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put("orderId", orderId);
        json.put("productId", productId);
        json.put("productName", productName);
        json.put("productDesc", productDesc);
        json.put("price", price);
        json.put("buyNum", buyNum);
        json.put("coinNum", coinNum);
        json.put("result", result);
        json.put("occurTime", occurTime);

        json.put("extra", extra);
        json.put("channel", channel);
        json.put("devOrderId", devOrderId);

        return json;
    }

    public void setDevOrderId(String devOrderId) {
        this.devOrderId = devOrderId;
    }

    /**
     * The price from PayParams is scaled by 100 before it is stored, so a price of 6 becomes 600
     * both in the order and in its JSON. occurTime is the moment create runs, in milliseconds
     * since the epoch.
     */
    public static PayOrder create(PayParams params) {
        PayOrder entry = new PayOrder(AppConfig.getChannelName(), params.getOrderID());
        entry.setProductId(params.getProductId());
        entry.setProductName(params.getProductName());
        entry.setProductDesc(params.getProductDesc());
        entry.setPrice(params.getPrice() * 100);
        entry.setBuyNum(params.getBuyNum());
        entry.setCoinNum(params.getCoinNum());
        entry.setExtra(params.getExtraMessage());
        entry.setOccurTime(System.currentTimeMillis());
        entry.setDevOrderId(params.getDevOrderId());

        return entry;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setCoinNum(int coinNum) {
        this.coinNum = coinNum;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

}
