/*
 * Carries an id, a quantity, an area id, a timestamp and an optional service item as one mutable
 * request, with each value reachable through a getter and setter pair.
 */
package com.brirono.xbs.data.req;

import com.brirono.xbs.bean.repair.RepairServiceItem;

public class RepairReq {
    private String id;
    /**
     * Held as a String, so no numeric parsing or range check happens here; a value such as "3" is
     * stored verbatim.
     */
    private String orderQuantity;
    private String sysAreaId;
    private String curDateTime;
    private RepairServiceItem repairServiceItem;

    /**
     * Sets the four string fields in declaration order; repairServiceItem is not a parameter and
     * stays null until setRepairServiceItem is called.
     */
    public RepairReq(String id, String orderQuantity, String sysAreaId, String curDateTime) {
        this.id = id;
        this.orderQuantity = orderQuantity;
        this.sysAreaId = sysAreaId;
        this.curDateTime = curDateTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrderQuantity() {
        return orderQuantity;
    }

    public void setOrderQuantity(String orderQuantity) {
        this.orderQuantity = orderQuantity;
    }

    public String getSysAreaId() {
        return sysAreaId;
    }

    public void setSysAreaId(String sysAreaId) {
        this.sysAreaId = sysAreaId;
    }

    public String getCurDateTime() {
        return curDateTime;
    }

    public void setCurDateTime(String curDateTime) {
        this.curDateTime = curDateTime;
    }

    public RepairServiceItem getRepairServiceItem() {
        return repairServiceItem;
    }

    public void setRepairServiceItem(RepairServiceItem repairServiceItem) {
        this.repairServiceItem = repairServiceItem;
    }
}
