/*
 * Bundles three int codes and a target id string into one mutable request value, all set together
 * by the constructor and each readable or replaceable through its own getter and setter.
 */
package com.brirono.xbs.data.req;

public class CloudReq {
    private int visableType;
    private int bussinessType;
    private int dicType;
    private String targetId;

    /**
     * Takes the four values in declaration order and applies no range or null check; the three
     * ints share one type, so swapped arguments still compile.
     */
    public CloudReq(int visableType, int bussinessType, int dicType, String targetId) {
        this.visableType = visableType;
        this.bussinessType = bussinessType;
        this.dicType = dicType;
        this.targetId = targetId;
    }

    public int getVisableType() {
        return visableType;
    }

    public void setVisableType(int visableType) {
        this.visableType = visableType;
    }

    public int getBussinessType() {
        return bussinessType;
    }

    public void setBussinessType(int bussinessType) {
        this.bussinessType = bussinessType;
    }

    public int getDicType() {
        return dicType;
    }

    public void setDicType(int dicType) {
        this.dicType = dicType;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }
}
