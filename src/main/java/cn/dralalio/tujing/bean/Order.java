/*
 * Holds one order's fields; poiId, body, totalAmount, payChannel and orderState have getters, and
 * the rest can only be set.
 */
package cn.dralalio.tujing.bean;

import java.math.BigDecimal;

/**
 * An order for a POI's paid audio; orderState "1" means paid.
 */
public class Order {
    private int orderId;
    private int userId;
    /**
     * A long, unlike the int ids around it.
     */
    private long poiId;
    private int appId;
    private String outTradeNo;
    private String orderNo;
    private String body;
    /**
     * BigDecimal keeps the amount exact. Compare values with compareTo, because equals also checks
     * scale, so 1.0 and 1.00 differ.
     */
    private BigDecimal totalAmount;
    private String sellerAccount;
    private String payChannel;
    /**
     * createTime and payTime stay 0 while their setters are never called.
     */
    private long createTime;
    private long payTime;
    /**
     * A string code, compared as text and not as a number.
     */
    private String orderState;

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getPoiId() {
        return poiId;
    }

    public void setPoiId(long poiId) {
        this.poiId = poiId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setSellerAccount(String sellerAccount) {
        this.sellerAccount = sellerAccount;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setPayTime(long payTime) {
        this.payTime = payTime;
    }

    public String getOrderState() {
        return orderState;
    }

    public void setOrderState(String orderState) {
        this.orderState = orderState;
    }
}
