/*
 * Generic envelope for server replies, filled through its setters. errCode and errMsg describe the
 * outcome, and result holds a payload of type T that callers should only use once errCode reports
 * success.
 */
package cn.dralalio.tujing.model.common;

/**
 * The server's reply: {errCode, errMsg, result}; errCode "SUCCESS" means success.
 */
public class CommonResult<T> {
    private String errCode;
    private String errMsg;
    private T result;

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
