/*
 * Holds a single RepairLargeScreen with no superclass; getData returns null until setData is
 * called.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.screen.RepairLargeScreen;

public class RepairLargeScreenResp {
    private RepairLargeScreen data;

    public RepairLargeScreen getData() {
        return data;
    }

    public void setData(RepairLargeScreen data) {
        this.data = data;
    }
}
