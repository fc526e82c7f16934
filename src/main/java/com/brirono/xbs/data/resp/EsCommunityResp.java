/*
 * Adds a list of EsCommunity entries to BaseResp; the field starts null and setData keeps the
 * given reference.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.shop.EsCommunity;

import java.util.List;

public class EsCommunityResp extends BaseResp {
    private List<EsCommunity> data;

    public List<EsCommunity> getData() {
        return data;
    }

    public void setData(List<EsCommunity> data) {
        this.data = data;
    }
}
