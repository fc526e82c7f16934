/*
 * Extends BaseResp with one RepairTaskBill payload that stays null until setData stores it.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.repair.RepairTaskBill;

public class RepairTaskBillResp extends BaseResp {
    private RepairTaskBill data;

    public RepairTaskBill getData() {
        return data;
    }

    public void setData(RepairTaskBill data) {
        this.data = data;
    }
}
