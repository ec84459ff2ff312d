/*
 * Reports a payment's order number, channel, int result code and description.
 */
package cn.dralalio.tujing.pay.api;

/** 支付结果回调
 */
public interface PayResultCallback {
    void resultCode(String orderNum,String payChannel, int resultCode, String description);
}
