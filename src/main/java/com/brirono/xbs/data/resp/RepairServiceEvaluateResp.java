/*
 * Extends BaseResp with one RepairServiceEvaluates object, a single value rather than a list, null
 * until setData.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.repair.RepairServiceEvaluates;

public class RepairServiceEvaluateResp extends BaseResp {
    private RepairServiceEvaluates data ;

    public RepairServiceEvaluates getData() {
        return data;
    }

    public void setData(RepairServiceEvaluates data) {
        this.data = data;
    }
}
