/*
 * Carries the extra data used when creating a connection: a salt, a validation message and a
 * token, all held as plain strings.
 */
package com.brirono.xbs.bean.im;

public class CreateConnectExtra {

	private String salt;
	private String validationMsg;
	private String token;
	public CreateConnectExtra() {
		super();
	}
	/**
	 * Sets only the validation message, so salt and token stay null.
	 */
	public CreateConnectExtra(String validationMsg) {
		super();
		this.validationMsg = validationMsg;
	}
	/**
	 * Arguments are stored in the order salt, validation message, token. Since all three are
	 * strings, swapping them still compiles.
	 */
	public CreateConnectExtra(String salt, String validationMsg, String token) {
		super();
		this.salt = salt;
		this.validationMsg = validationMsg;
		this.token = token;
	}
	public String getSalt() {
		return salt;
	}
	public void setSalt(String salt) {
		this.salt = salt;
	}
	public String getValidationMsg() {
		return validationMsg;
	}
	public void setValidationMsg(String validationMsg) {
		this.validationMsg = validationMsg;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
}
