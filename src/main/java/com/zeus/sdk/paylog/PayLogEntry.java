/*
 * Pairs a PayOrder with the payNo derived from that order's channel and orderId; PayLogCache
 * stores the entry under this payNo.
 */
package com.zeus.sdk.paylog;

import com.zeus.sdk.order.PayOrder;

public class PayLogEntry {
    private String payNo;
    private PayOrder order;

    public PayLogEntry() {
    }

    public PayLogEntry(PayOrder order) {
        this.payNo = Md5Helper.hashKey(order.getChannel(), order.getOrderId());
        this.order = order;
    }

    public String getPayNo() {
        return payNo;
    }

    public PayOrder getOrder() {
        return order;
    }
}
