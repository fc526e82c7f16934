/*
 * Adds a list of RepairServiceItem entries to BaseResp; setData stores the caller's list reference
 * and the default is null.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.repair.RepairServiceItem;

import java.util.List;

public class RepairServiceItemListResp extends BaseResp {
    private List<RepairServiceItem> data;

    public List<RepairServiceItem> getData() {
        return data;
    }

    public void setData(List<RepairServiceItem> data) {
        this.data = data;
    }
}
