/*
 * Holds the before and after images of a repair as RepairExecutedAttachment lists. This is the
 * same element type OperationCommonExec uses for its photos, but without the bill fields.
 */
package com.brirono.xbs.bean.repair;

import java.util.List;

public class OperationImage {
	private List<RepairExecutedAttachment> beforeImages;
	private List<RepairExecutedAttachment> afterImages;

	public List<RepairExecutedAttachment> getBeforeImages() {
		return beforeImages;
	}

	/**
	 * Stores the list reference itself, and no copy is made.
	 */
	public void setBeforeImages(List<RepairExecutedAttachment> beforeImages) {
		this.beforeImages = beforeImages;
	}

	public List<RepairExecutedAttachment> getAfterImages() {
		return afterImages;
	}

	public void setAfterImages(List<RepairExecutedAttachment> afterImages) {
		this.afterImages = afterImages;
	}

}
