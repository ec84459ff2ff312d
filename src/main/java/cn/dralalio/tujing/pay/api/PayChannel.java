/*
 * Int codes for payment channels: WEI_XIN_PAY is 0 and ALI_PAY is 1.
 */
package cn.dralalio.tujing.pay.api;

/** 支付渠道
 */
public class PayChannel {
    public static final int WEI_XIN_PAY = 0;
    public static final int ALI_PAY = 1;
}
