/*
 * One message: its content, creation time, type and type logo, read status, a result code and the
 * id of its source.
 */
package com.brirono.xbs.bean.msg;

import com.brirono.xbs.bean.BaseBean;

public class Msg extends BaseBean {

    private MsgContent content;
    private String createTime;
    private String msgType;
    private String msgTypeLogo;
    /**
     * readStatus and result are primitive ints, so they read as 0 when absent. Their other values
     * are not defined here.
     */
    private int readStatus;
    private int result;
    private String sourceId;

    public MsgContent getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getMsgTypeLogo() {
        return msgTypeLogo;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public int getResult() {
        return result;
    }

    public String getSourceId() {
        return sourceId;
    }
}
