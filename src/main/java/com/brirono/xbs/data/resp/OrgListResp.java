/*
 * Adds a list of SysOrg entries to BaseResp; the list starts null until it is set.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.user.SysOrg;

import java.util.List;

public class OrgListResp extends BaseResp {
    private List<SysOrg> data;

    public List<SysOrg> getData() {
        return data;
    }

    public void setData(List<SysOrg> data) {
        this.data = data;
    }
}
