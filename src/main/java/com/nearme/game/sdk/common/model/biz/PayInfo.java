package com.nearme.game.sdk.common.model.biz;

import java.io.Serializable;

/**
 * A payment: the game's order id, the amount in cents and the pay type.
 */
public class PayInfo implements Serializable {
    private String order;
    private int amount;
    private int type;

    public PayInfo(String order, int amount, int type) {
        this.order = order;
        this.amount = amount;
        this.type = type;
    }

    public String getOrder() {
        return order;
    }

    public int getAmount() {
        return amount;
    }

    public int getType() {
        return type;
    }
}
