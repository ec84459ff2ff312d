/*
 * Receives the code parsed from an SMS, which is empty when no code was found.
 */
package cn.dralalio.tujing.verifycode;

public interface VerifyCodeCallBack {
    void getVerifyCode(String verifyCode);
}
