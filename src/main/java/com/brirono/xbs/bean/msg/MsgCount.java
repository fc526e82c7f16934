/*
 * Holds counts of business and system messages, an overall count, and the latest message of each
 * kind.
 */
package com.brirono.xbs.bean.msg;

public class MsgCount {
	/**
	 * The counts are primitive ints and read 0 when never set.
	 */
	private int busCount;// 业务消息个数
	private int sysCount;// 系统消息个数
	/**
	 * The total is stored as given. Nothing here sums busCount and sysCount, so it can differ from
	 * their sum.
	 */
	private int allCount;// 全部消息个数
	/**
	 * Both latest-message fields are null when absent.
	 */
	private Msg sysLatestMsg;// 系统消息
	private Msg busLatestMsg;// 业务
	public int getBusCount() {
		return busCount;
	}
	public void setBusCount(int busCount) {
		this.busCount = busCount;
	}
	public int getSysCount() {
		return sysCount;
	}
	public void setSysCount(int sysCount) {
		this.sysCount = sysCount;
	}
	public int getAllCount() {
		return allCount;
	}
	public void setAllCount(int allCount) {
		this.allCount = allCount;
	}
	public Msg getSysLatestMsg() {
		return sysLatestMsg;
	}
	public void setSysLatestMsg(Msg sysLatestMsg) {
		this.sysLatestMsg = sysLatestMsg;
	}
	public Msg getBusLatestMsg() {
		return busLatestMsg;
	}
	public void setBusLatestMsg(Msg busLatestMsg) {
		this.busLatestMsg = busLatestMsg;
	}
	
}
