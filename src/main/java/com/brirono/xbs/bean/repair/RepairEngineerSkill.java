/*
 * Links an engineer to a service item by integer ids, with an inDate string. It extends BaseBean
 * like RepairEngineer.
 */
package com.brirono.xbs.bean.repair;

import com.brirono.xbs.bean.BaseBean;

/**
 * 维修人员服务项目绑定信息
 */
public class RepairEngineerSkill extends BaseBean {

	/**
	 * engineerId is an Integer, while RepairEngineer's constructor takes a String id, so comparing
	 * the two needs a conversion.
	 */
	private Integer engineerId;
	private Integer serviceId;
	private String inDate;

	public Integer getEngineerId() {
		return engineerId;
	}

	public void setEngineerId(Integer engineerId) {
		this.engineerId = engineerId;
	}

	public Integer getServiceId() {
		return serviceId;
	}

	public void setServiceId(Integer serviceId) {
		this.serviceId = serviceId;
	}

	public String getInDate() {
		return inDate;
	}

	public void setInDate(String inDate) {
		this.inDate = inDate;
	}

}
