/*
 * Holds a list of RepairTaskBill entries initialised to an empty ArrayList, so getData is non-null
 * unless setData passes null.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.repair.RepairTaskBill;

import java.util.ArrayList;
import java.util.List;

public class RepairTaskBillListResp {
    private List<RepairTaskBill> data = new ArrayList<>();

    public List<RepairTaskBill> getData() {
        return data;
    }

    public void setData(List<RepairTaskBill> data) {
        this.data = data;
    }
}
