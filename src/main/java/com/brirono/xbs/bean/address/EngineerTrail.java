/*
 * Holds one engineer location fix as a latitude and longitude, plus the engineer id and the repair
 * execution bill id it belongs to, on top of the common BaseBean fields.
 */
package com.brirono.xbs.bean.address;

import com.brirono.xbs.bean.BaseBean;

/**
 * @类说明: 工程师实时位置Bean
 */
public class EngineerTrail extends BaseBean{
    private String repairExecutedBillId;
    private String engineerId;
    private Double lon;
    private Double lat;
    public EngineerTrail(){};
    /**
     * Arguments go latitude first, then longitude, which is the reverse of the field order. So new
     * EngineerTrail(31.2, 121.5) stores lat 31.2 and lon 121.5, and both ids stay null until set.
     */
    public EngineerTrail(Double lat, Double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public String getRepairExecutedBillId() {
        return repairExecutedBillId;
    }

    public void setRepairExecutedBillId(String repairExecutedBillId) {
        this.repairExecutedBillId = repairExecutedBillId;
    }

    public String getEngineerId() {
        return engineerId;
    }

    public void setEngineerId(String engineerId) {
        this.engineerId = engineerId;
    }



    public Double getLon() {
        return lon;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }
}
