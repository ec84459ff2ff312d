/*
 * A single-method callback that receives a result string.
 */
package cn.dralalio.tujing.pay.wxpay;

public interface WxGetOrderInfoCallback {
    void getResult(String result);
}
