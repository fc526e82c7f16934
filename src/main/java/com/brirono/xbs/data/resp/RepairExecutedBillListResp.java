/*
 * Adds a list of RepairExecutedBill entries to BaseResp; the list has no initializer, so getData
 * returns null before setData.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.repair.RepairExecutedBill;

import java.util.List;

public class RepairExecutedBillListResp extends BaseResp {
    private List<RepairExecutedBill> data;

    public List<RepairExecutedBill> getData() {
        return data;
    }

    public void setData(List<RepairExecutedBill> data) {
        this.data = data;
    }
}
