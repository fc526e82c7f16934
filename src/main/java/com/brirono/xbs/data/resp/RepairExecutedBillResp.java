/*
 * Holds one RepairExecutedBill as its only field, with no superclass, null until setData stores
 * it.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.repair.RepairExecutedBill;

public class RepairExecutedBillResp {
    private RepairExecutedBill data;

    public RepairExecutedBill getData() {
        return data;
    }

    public void setData(RepairExecutedBill data) {
        this.data = data;
    }
}
