/*
 * Groups a friend connection request: the IM user it concerns, a message id, and a
 * CreateConnectExtra holding salt, validation message and token.
 */
package com.brirono.xbs.bean.im;

public class FriendConnectReq {

	private ImUser imUser;
	private String msgId;
	/**
	 * Null until set, because no default extra object is created.
	 */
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
