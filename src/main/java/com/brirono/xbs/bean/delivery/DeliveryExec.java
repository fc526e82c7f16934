/*
 * Extends the repair execution bill with one extra value, the delivery confirmation time, kept as
 * an unparsed string.
 */
package com.brirono.xbs.bean.delivery;

import com.brirono.xbs.bean.repair.RepairExecutedBill;

/**
 * @类说明: 配送AppBean
 */
public class DeliveryExec extends RepairExecutedBill {

    private String confirmTime; // 确认送达时间

    public void setConfirmTime(String confirmTime) {
        this.confirmTime = confirmTime;
    }

    public String getConfirmTime() {
        return confirmTime;
    }
}
