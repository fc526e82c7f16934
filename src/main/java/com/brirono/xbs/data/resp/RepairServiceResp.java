/*
 * Extends BaseResp with a single RepairService payload, null until setData assigns it.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.repair.RepairService;

public class RepairServiceResp extends BaseResp {
    private RepairService data;

    public RepairService getData() {
        return data;
    }

    public void setData(RepairService data) {
        this.data = data;
    }
}
