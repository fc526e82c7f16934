/*
 * Response wrapper extending BaseResp whose data payload is a list of SysUserAddress entries, read
 * and replaced through a plain getter and setter.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.address.SysUserAddress;

import java.util.List;

public class SysUserAddressListResp extends BaseResp {

    private List<SysUserAddress> data;

    public List<SysUserAddress> getData() {
        return data;
    }

    public void setData(List<SysUserAddress> data) {
        this.data = data;
    }
}
