package com.zeus.sdk.api.pay;

/**
 * An order the backend accepted, with its pay info.
 */
public class PayOrder {
    private String orderId;
    private String payInfo;

    public PayOrder(String orderId, String payInfo) {
        this.orderId = orderId;
        this.payInfo = payInfo;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPayInfo() {
        return payInfo;
    }
}
