/*
 * A process-wide static holder for the trade number and description of the latest WeChat payment
 * started; each setter overwrites the previous value.
 */
package cn.dralalio.tujing.pay.wxpay;

public class WXPayUtil {

    private static String out_trade_no;
    private static String payInfoText;

    public WXPayUtil() {

    }

    public static void set_out_trade_no(String ids) {
        out_trade_no = ids;
    }

    public static void setPayInfoText(String pay) {
        payInfoText = pay;
    }

    public static String getOut_trade_no() {
        return out_trade_no;
    }

    public static String getPayInfoText() {
        return payInfoText;
    }
}
