/*
 * data stays null until it is filled, so check it before iterating the page.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.msg.Msg;

import java.util.List;

/**
 * BaseResp with one page of the message box.
 */
public class MsgListResp extends BaseResp {
    private List<Msg> data;

    public List<Msg> getData() {
        return data;
    }
}
