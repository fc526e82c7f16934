/*
 * Both envelope fields are Strings, so a success check compares returnCode with the text "0", and
 * either field stays null until it is set.
 */
package com.brirono.xbs.data.resp;

/**
 * The server's answer envelope without its payload: each subclass declares its own typed "data".
 * returnCode "0" is success; any other code comes with the message to show in returnMsg.
 */
public class BaseResp {
    private String returnCode;
    private String returnMsg;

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
}
