/*
 * Response wrapper extending BaseResp that carries one SysUserAddress as its data payload.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.address.SysUserAddress;

public class SysUserAddressResp extends BaseResp{
    private SysUserAddress data;

    public SysUserAddress getData() {
        return data;
    }

    public void setData(SysUserAddress data) {
        this.data = data;
    }
}
