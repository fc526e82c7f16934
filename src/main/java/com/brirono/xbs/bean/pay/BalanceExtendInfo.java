/*
 * Holds an account's amounts as BigDecimal values, keyed by a string id: recharge, income, agent,
 * frozen, credit, deposit, reserve and an overall balance. Each field is stored and returned
 * exactly as set, and no getter derives one amount from another.
 */
package com.brirono.xbs.bean.pay;

import java.math.BigDecimal;

/**
 * BigDecimal keeps decimal amounts exact, so 0.1 plus 0.2 gives 0.3 rather than a binary
 * floating-point approximation. Compare amounts with compareTo, since equals treats 1.0 and 1.00
 * as different.
 */
public class BalanceExtendInfo {
	private String id;
	private BigDecimal balanceRecharge;// 充值余额
	private BigDecimal balanceIncome;// 收益余额
	private BigDecimal balanceAgent;// 代办余额
	private BigDecimal freezeBalance;// 冻结余额
	private BigDecimal creditPoint;// 信用额度
	/**
	 * Like the commented amounts above, the deposit and reserve amounts are null until set.
	 */
	private BigDecimal depositBalance;
	private BigDecimal reserveBalance;
	/**
	 * The overall balance is set on its own. Nothing here computes it from the other fields, so it
	 * is only as current as the value last supplied.
	 */
	private BigDecimal balance;//总余额

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public BigDecimal getBalanceRecharge() {
		return balanceRecharge;
	}
	public void setBalanceRecharge(BigDecimal balanceRecharge) {
		this.balanceRecharge = balanceRecharge;
	}
	public BigDecimal getBalanceIncome() {
		return balanceIncome;
	}
	public void setBalanceIncome(BigDecimal balanceIncome) {
		this.balanceIncome = balanceIncome;
	}
	public BigDecimal getBalanceAgent() {
		return balanceAgent;
	}
	public void setBalanceAgent(BigDecimal balanceAgent) {
		this.balanceAgent = balanceAgent;
	}
	public BigDecimal getFreezeBalance() {
		return freezeBalance;
	}
	public void setFreezeBalance(BigDecimal freezeBalance) {
		this.freezeBalance = freezeBalance;
	}
	public BigDecimal getCreditPoint() {
		return creditPoint;
	}
	public void setCreditPoint(BigDecimal creditPoint) {
		this.creditPoint = creditPoint;
	}
	public BigDecimal getDepositBalance() {
		return depositBalance;
	}
	public void setDepositBalance(BigDecimal depositBalance) {
		this.depositBalance = depositBalance;
	}
	public BigDecimal getReserveBalance() {
		return reserveBalance;
	}
	public void setReserveBalance(BigDecimal reserveBalance) {
		this.reserveBalance = reserveBalance;
	}
	public BigDecimal getBalance() {
		return balance;
	}
	public void setBalance(BigDecimal balance) {
		this.balance = balance;
	}
	
}
