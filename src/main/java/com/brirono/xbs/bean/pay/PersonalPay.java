/*
 * Pairs a payment cost with the user's extended info for a personal payment. It mirrors OrgPay,
 * using SysUserExtendInfo in place of SysOrgExtendInfo.
 */
package com.brirono.xbs.bean.pay;

import com.brirono.xbs.bean.user.SysUserExtendInfo;

import java.math.BigDecimal;

/**
 * 个人支付
 *
 */
public class PersonalPay {

	private BigDecimal cost;
	private SysUserExtendInfo info;

	public BigDecimal getCost() {
		return cost;
	}
	public void setCost(BigDecimal cost) {
		this.cost = cost;
	}

	public SysUserExtendInfo getInfo() {
		return info;
	}
	public void setInfo(SysUserExtendInfo info) {
		this.info = info;
	}

}
