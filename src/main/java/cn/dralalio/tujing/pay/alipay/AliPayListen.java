/*
 * Called by GetAlipayOrder on its worker thread with pay_info and out_trade_no.
 */
package cn.dralalio.tujing.pay.alipay;

/** 用来获取通过后台获得的支付参数和自定义订单号
 */
public interface AliPayListen {
    void getResult(String aliPayInfo, String out_trade_no);
}
