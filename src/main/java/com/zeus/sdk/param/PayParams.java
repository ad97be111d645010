/*
 * A mutable bean the game fills before ApiRequests.submitOrder. The setters store values as given,
 * with no checks, so zero, negative or null values pass through unchanged. Int fields that are
 * never set read 0, and String fields read null.
 */
package com.zeus.sdk.param;

/**
 * 支付参数, filled in by the game
 */
public class PayParams {
    /**
     * The game's order id; the example derives it from the user id, so uid 7 gives order-7.
     */
    private String orderID;
    private String devOrderId; // 开发者订单ID
    private String productId;
    private String productName;
    private String productDesc;
    private int price; // 价格
    /**
     * Number of items bought; the example buys 1.
     */
    private int buyNum;
    /**
     * Stays 0 unless set, like the other int fields.
     */
    private int coinNum;
    /**
     * Free text; stays null unless set.
     */
    private String extraMessage;

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getDevOrderId() {
        return devOrderId;
    }

    public void setDevOrderId(String devOrderId) {
        this.devOrderId = devOrderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public int getCoinNum() {
        return coinNum;
    }

    public void setCoinNum(int coinNum) {
        this.coinNum = coinNum;
    }

    public String getExtraMessage() {
        return extraMessage;
    }

    public void setExtraMessage(String extraMessage) {
        this.extraMessage = extraMessage;
    }
}
