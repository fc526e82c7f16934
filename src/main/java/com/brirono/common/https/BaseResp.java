/*
 * Generic answer envelope filled from JSON: the code and message decide success, and data holds
 * the payload typed by T.
 */
package com.brirono.common.https;

/**
 * The server's answer envelope: returnCode "0" is success, "401" means the session is missing or
 * has ended, any other code is a failure whose message to show is returnMsg. data is the payload.
 */
public class BaseResp<T> {

    public static final String CODE_SUCCESS = "0";
    public static final String CODE_LOGIN   = "401";

    private String returnCode;
    private String returnMsg;
    private T      data;

    public String getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public String getReturnMsg() {
        return returnMsg;
    }

    public void setReturnMsg(String returnMsg) {
        this.returnMsg = returnMsg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public boolean isSuccess() {
        // Compares the string code, so a null returnCode counts as failure and only the exact text
        // "0" succeeds; "401" is checked separately by HttpResponseListener.
        return CODE_SUCCESS.equals(returnCode);
    }
}
