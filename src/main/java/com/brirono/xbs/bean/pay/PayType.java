/*
 * Holds the payment options for a recharge: an organisation payment and a personal payment. Each
 * one is null until set.
 */
package com.brirono.xbs.bean.pay;

/**
 * 充值支付参数
 *
 */
public class PayType {

	private OrgPay orgPay;
	private PersonalPay personalPay;

	public OrgPay getOrgPay() {
		return orgPay;
	}

	public void setOrgPay(OrgPay orgPay) {
		this.orgPay = orgPay;
	}

	public PersonalPay getPersonalPay() {
		return personalPay;
	}

	public void setPersonalPay(PersonalPay personalPay) {
		this.personalPay = personalPay;
	}

}
