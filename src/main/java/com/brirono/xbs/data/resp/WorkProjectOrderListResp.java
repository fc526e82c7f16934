/*
 * Response wrapper extending BaseResp whose data payload is a list of WorkProjectOrder entries,
 * exposed through a plain getter and setter.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.screen.WorkProjectOrder;

import java.util.List;

public class WorkProjectOrderListResp extends BaseResp {

    private List<WorkProjectOrder> data;

    public List<WorkProjectOrder> getData() {
        return data;
    }

    public void setData(List<WorkProjectOrder> data) {
        this.data = data;
    }
}
