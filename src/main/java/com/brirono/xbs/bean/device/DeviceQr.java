/*
 * Describes what a scanned device QR code resolves to: the equipment, the list of classifications
 * offered for it, and flags saying whether adding or editing is allowed. It implements
 * Serializable directly instead of extending BaseBean.
 */
package com.brirono.xbs.bean.device;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @类说明: 设备二维码bean
 */
public class DeviceQr implements Serializable {
    /**
     * Both flags are primitive booleans, so an instance that has not been set up reports adding
     * and editing as not allowed.
     */
    private boolean addAble;              // 是否可新增
    private boolean editAble;             // 是否可编辑
    private MyEquipment myEquipment;      // 设备
    /**
     * Starts as an empty list, so the getter returns a non-null list until the setter stores
     * another reference, which it does without copying.
     */
    private List<MyEquipmentClassify> myEquipmentClassifies = new ArrayList<>(); // 设备分类集合

    public boolean isAddAble() {
        return addAble;
    }

    public void setAddAble(boolean addAble) {
        this.addAble = addAble;
    }

    public boolean isEditAble() {
        return editAble;
    }

    public void setEditAble(boolean editAble) {
        this.editAble = editAble;
    }

    public MyEquipment getMyEquipment() {
        return myEquipment;
    }

    public void setMyEquipment(MyEquipment myEquipment) {
        this.myEquipment = myEquipment;
    }

    public List<MyEquipmentClassify> getMyEquipmentClassifies() {
        return myEquipmentClassifies;
    }

    public void setMyEquipmentClassifies(List<MyEquipmentClassify> myEquipmentClassifies) {
        this.myEquipmentClassifies = myEquipmentClassifies;
    }
}
