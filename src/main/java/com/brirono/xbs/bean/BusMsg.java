package com.brirono.xbs.bean;

/**
 * EventBus message between screens: busType names the event, busData carries its value (a String,
 * an Integer position, a Map, ...) and busId an optional numeric code (0 unless set).
 */
public class BusMsg {

    private Object busData;
    private int busId;
    private String busType;

    public BusMsg(String busType) {
        this.busType = busType;
    }

    public BusMsg(String busType, Object busData) {
        this.busType = busType;
        this.busData = busData;
    }

    public Object getBusData() {
        return busData;
    }

    public int getBusId() {
        return busId;
    }

    public String getBusType() {
        return busType;
    }
}
