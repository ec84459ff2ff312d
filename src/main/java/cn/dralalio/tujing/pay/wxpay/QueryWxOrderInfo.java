/*
 * A Runnable whose run method does nothing when executed.
 */
package cn.dralalio.tujing.pay.wxpay;

public class QueryWxOrderInfo implements java.lang.Runnable {

	@Override
	public void run() {

	}
}
