/*
 * Extends BaseResp with a list of RepairService entries, while RepairServiceResp holds one; this
 * list starts null.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.repair.RepairService;

import java.util.List;

public class RepairServiceListResp extends BaseResp {
    private List<RepairService> data;

    public List<RepairService> getData() {
        return data;
    }

    public void setData(List<RepairService> data) {
        this.data = data;
    }
}
