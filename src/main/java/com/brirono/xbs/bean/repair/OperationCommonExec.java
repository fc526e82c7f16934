/*
 * Extends RepairExecutedBill with two lists of attachments, the photos taken before the repair and
 * those taken after it.
 */
package com.brirono.xbs.bean.repair;

import java.util.List;

public class OperationCommonExec extends RepairExecutedBill {
	private List<RepairExecutedAttachment> beforeRepairPhotos;
	private List<RepairExecutedAttachment> afterRepairPhotos;
	public List<RepairExecutedAttachment> getBeforeRepairPhotos() {
		return beforeRepairPhotos;
	}
	/**
	 * The given list is stored by reference, not copied. Later changes the caller makes to that
	 * list show through the getter.
	 */
	public void setBeforeRepairPhotos(List<RepairExecutedAttachment> beforeRepairPhotos) {
		this.beforeRepairPhotos = beforeRepairPhotos;
	}
	public List<RepairExecutedAttachment> getAfterRepairPhotos() {
		return afterRepairPhotos;
	}
	public void setAfterRepairPhotos(List<RepairExecutedAttachment> afterRepairPhotos) {
		this.afterRepairPhotos = afterRepairPhotos;
	}

}
