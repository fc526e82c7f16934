/*
 * Holds a list of RepairItemResp entries with no superclass; the list starts null until it is set.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.repair.RepairItemResp;

import java.util.List;

public class RepairListResp {
    private List<RepairItemResp> data;

    public List<RepairItemResp> getData() {
        return data;
    }

    public void setData(List<RepairItemResp> data) {
        this.data = data;
    }
}
