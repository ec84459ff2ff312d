/*
 * Process-wide single slot for the verification code callback. Setting a callback replaces the
 * earlier one, and removeCallBack clears it so SmsObserver drops codes until another callback is
 * set.
 */
package cn.dralalio.tujing.verifycode;

/**
 * 验证回调
 */
public class VerifyCodeCallBackSet {
    public static VerifyCodeCallBackSet verifyCodeCallBackSet = null;

    private VerifyCodeCallBack verifyCodeCallBack;

    public void setVerifyCodeCallBack(VerifyCodeCallBack verifyCodeCallBack) {
        this.verifyCodeCallBack = verifyCodeCallBack;
    }

    public VerifyCodeCallBack getVerifyCodeCallBack() {
        return verifyCodeCallBack;
    }

    public void removeCallBack() {
        verifyCodeCallBack = null;
    }

    /**
     * Synchronized lazy creation keeps two threads from each making an instance on first call.
     */
    public static synchronized VerifyCodeCallBackSet getInstance() {
        if (verifyCodeCallBackSet == null) {
            verifyCodeCallBackSet = new VerifyCodeCallBackSet();
        }
        return verifyCodeCallBackSet;
    }
}
