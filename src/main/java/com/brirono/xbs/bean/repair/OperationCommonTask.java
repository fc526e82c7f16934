/*
 * Extends RepairTaskBill with a list of MyEquipment entries for the task. The list is null until
 * set and is stored as passed.
 */
package com.brirono.xbs.bean.repair;

import com.brirono.xbs.bean.device.MyEquipment;

import java.util.List;

public class OperationCommonTask extends RepairTaskBill {
	private List<MyEquipment>  myEquipments;
    public List<MyEquipment> getMyEquipments() {
        return myEquipments;
    }
    public void setMyEquipments(List<MyEquipment> myEquipments) {
        this.myEquipments = myEquipments;
    }

}
