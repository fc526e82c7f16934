/*
 * Holds a list of RepairExecutedAttachment entries with no superclass; unlike DeviceClassListResp,
 * the list has no initializer and starts null.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.repair.RepairExecutedAttachment;

import java.util.List;

public class RepairExecutedAttachmentListResp {
    private List<RepairExecutedAttachment> data;

    public List<RepairExecutedAttachment> getData() {
        return data;
    }

    public void setData(List<RepairExecutedAttachment> data) {
        this.data = data;
    }
}
