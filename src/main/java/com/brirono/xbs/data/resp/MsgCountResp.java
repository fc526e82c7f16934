/*
 * Extends BaseResp with a single MsgCount payload that stays null until setData.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.msg.MsgCount;

public class MsgCountResp extends BaseResp {
    private MsgCount data;

    public MsgCount getData() {
        return data;
    }

    public void setData(MsgCount data) {
        this.data = data;
    }
}
