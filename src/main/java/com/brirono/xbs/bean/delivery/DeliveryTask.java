/*
 * Extends the repair task bill with delivery details: the item count, pickup time, receiver
 * contact and company, receiving city and address with coordinates, and pricing unit and unit
 * price. It links to the current DeliveryExec object and also keeps a separate deliveryExId
 * string. Nothing here ties the two together, so code that updates one must update the other.
 */
package com.brirono.xbs.bean.delivery;

import com.brirono.xbs.bean.address.Area;
import com.brirono.xbs.bean.repair.RepairTaskBill;

/**
 * @类说明: 配送任务APPbean
 */

public class DeliveryTask extends RepairTaskBill {
    /**
     * This is a nullable Integer, so unboxing it while it is still unset throws
     * NullPointerException.
     */
    private Integer deliveryCount;// 数量
    /**
     * The pickup time stays a raw string, and no format is checked here.
     */
    private String pickUpTime;// 取货时间
    private String receiver;// 收件人
    private String receiverTel;// 收件人联系电话
    private String receiveCompany;// 收件公司
    private Area receiveCity;// 收件地址市级地区
    private String receiveAddress;// 收件详细地址
    /**
     * The coordinates are Strings here, while SysUserAddress and EngineerTrail use Double. Moving
     * values between them needs parsing or formatting by the caller.
     */
    private String receiveLon;// 收件地址经度
    private String receiveLat;// 收件地址纬度
    private String receiveHouseNum;// 收件地址门牌号
    /**
     * The unit fields repeat the ones in DeliveryService. Nothing here copies them between the two
     * classes, so each must be filled on its own.
     */
    private Number ykg; // 公斤单价
    private String unitLabel;// 计价单位标签
    private String unit;// 计价单位
    /**
     * Refers to the execution record currently attached to this task, and it is null until set. It
     * is the same type that carries the confirmation time.
     */
    private DeliveryExec currDeliveryExec;// 配送执行任务
    private String deliveryExId;


    public void setDeliveryCount(Integer deliveryCount) {
        this.deliveryCount = deliveryCount;
    }

    public void setPickUpTime(String pickUpTime) {
        this.pickUpTime = pickUpTime;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public void setReceiverTel(String receiverTel) {
        this.receiverTel = receiverTel;
    }

    public void setReceiveCompany(String receiveCompany) {
        this.receiveCompany = receiveCompany;
    }

    public void setReceiveCity(Area receiveCity) {
        this.receiveCity = receiveCity;
    }

    public void setReceiveAddress(String receiveAddress) {
        this.receiveAddress = receiveAddress;
    }

    public void setReceiveLon(String receiveLon) {
        this.receiveLon = receiveLon;
    }

    public void setReceiveLat(String receiveLat) {
        this.receiveLat = receiveLat;
    }

    public void setReceiveHouseNum(String receiveHouseNum) {
        this.receiveHouseNum = receiveHouseNum;
    }

    public void setYkg(Number ykg) {
        this.ykg = ykg;
    }

    public void setUnitLabel(String unitLabel) {
        this.unitLabel = unitLabel;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setCurrDeliveryExec(DeliveryExec currDeliveryExec) {
        this.currDeliveryExec = currDeliveryExec;
    }

    public Integer getDeliveryCount() {
        return deliveryCount;
    }

    public String getPickUpTime() {
        return pickUpTime;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getReceiverTel() {
        return receiverTel;
    }

    public String getReceiveCompany() {
        return receiveCompany;
    }

    public Area getReceiveCity() {
        return receiveCity;
    }

    public String getReceiveAddress() {
        return receiveAddress;
    }

    public String getReceiveLon() {
        return receiveLon;
    }

    public String getReceiveLat() {
        return receiveLat;
    }

    public String getReceiveHouseNum() {
        return receiveHouseNum;
    }

    public Number getYkg() {
        return ykg;
    }

    public String getUnitLabel() {
        return unitLabel;
    }

    public String getUnit() {
        return unit;
    }

    public DeliveryExec getCurrDeliveryExec() {
        return currDeliveryExec;
    }

    public String getDeliveryExId() {
        return deliveryExId;
    }

    public void setDeliveryExId(String deliveryExId) {
        this.deliveryExId = deliveryExId;
    }
}
