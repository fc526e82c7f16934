/*
 * Pairs a payment cost with the organisation's extended info, describing a payment made by an
 * organisation.
 */
package com.brirono.xbs.bean.pay;

import com.brirono.xbs.bean.user.SysOrgExtendInfo;

import java.math.BigDecimal;

/**
 * 机构支付
 *
 */
public class OrgPay {

	/**
	 * BigDecimal keeps the cost exact, and it stays null until set.
	 */
	private BigDecimal cost;
	private SysOrgExtendInfo info;

	public BigDecimal getCost() {
		return cost;
	}
	public void setCost(BigDecimal cost) {
		this.cost = cost;
	}

	public SysOrgExtendInfo getInfo() {
		return info;
	}
	public void setInfo(SysOrgExtendInfo info) {
		this.info = info;
	}

}
