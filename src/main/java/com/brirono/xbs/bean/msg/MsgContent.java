/*
 * The body of a message: a bill id, content, extra data and message text, all strings. It does not
 * extend BaseBean.
 */
package com.brirono.xbs.bean.msg;

public class MsgContent {

    private String billId;
    private String content;
    private String extra;
    private String message;

    public String getBillId() {
        return billId;
    }

    public String getContent() {
        return content;
    }

    public String getExtra() {
        return extra;
    }

    public String getMessage() {
        return message;
    }
}
