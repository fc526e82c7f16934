/*
 * Groups a user, a message id and an extra-data object into one mutable request, with each value
 * filled in through its own setter.
 */
package com.brirono.xbs.data.req;

import com.brirono.xbs.bean.im.CreateConnectExtra;
import com.brirono.xbs.bean.im.ImUser;

public class FriendConnectReq {
    /**
     * No constructor is declared, so the implicit no-argument one leaves all three fields null
     * until their setters are called.
     */
    private ImUser imUser;
    private String msgId;
    private CreateConnectExtra createConnectExtra;

    public ImUser getImUser() {
        return imUser;
    }

    public void setImUser(ImUser imUser) {
        this.imUser = imUser;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public CreateConnectExtra getCreateConnectExtra() {
        return createConnectExtra;
    }

    public void setCreateConnectExtra(CreateConnectExtra createConnectExtra) {
        this.createConnectExtra = createConnectExtra;
    }
}
