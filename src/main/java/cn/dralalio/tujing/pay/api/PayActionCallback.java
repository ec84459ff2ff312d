/*
 * Two callbacks: one gets an int pay channel, one signals cancel.
 */
package cn.dralalio.tujing.pay.api;

public interface PayActionCallback {
    void getChoosePayChannel(int payChannel);
    void cancelShare();
}
