/*
 * Holds bank binding details, an identity card number and a taxpayer number as strings, together
 * with a flag telling whether a bank account is bound.
 */
package com.brirono.xbs.bean.pay;

public class BankInfo {
	// 是否已绑定银行账号
	private boolean hasBank;
	// 银行账号
	private String bankCode;
	// 银行支行信息
	private String bankSubbranch;
	// 银行户主姓名
	private String bankUserName;

	// 身份证号
	private String idCardNo;
	// 纳税人识别号
	private String taxNo;

	/**
	 * Named isHasBank because the boolean field is hasBank. JavaBeans introspection therefore
	 * exposes it as the property hasBank.
	 */
	public boolean isHasBank() {
		return hasBank;
	}

	/**
	 * The flag is independent of bankCode: setting one does not change the other, so callers keep
	 * them consistent.
	 */
	public void setHasBank(boolean hasBank) {
		this.hasBank = hasBank;
	}

	public String getBankCode() {
		return bankCode;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	public String getBankSubbranch() {
		return bankSubbranch;
	}

	public void setBankSubbranch(String bankSubbranch) {
		this.bankSubbranch = bankSubbranch;
	}

	public String getBankUserName() {
		return bankUserName;
	}

	public void setBankUserName(String bankUserName) {
		this.bankUserName = bankUserName;
	}

	public String getIdCardNo() {
		return idCardNo;
	}

	public void setIdCardNo(String idCardNo) {
		this.idCardNo = idCardNo;
	}

	public String getTaxNo() {
		return taxNo;
	}

	public void setTaxNo(String taxNo) {
		this.taxNo = taxNo;
	}

}
