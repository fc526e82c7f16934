/*
 * Attachment record for a service evaluation: it reuses SysFileMeta's file fields and adds only
 * the ID of the evaluation it belongs to.
 */
package com.brirono.xbs.bean.repair;

import com.brirono.xbs.bean.SysFileMeta;

/**
 * 维修服务附件domain
 */
public class RepairServiceEvaluateAttachment extends SysFileMeta {
    private String commodityEvaluateId;  //评价ID

    public RepairServiceEvaluateAttachment() {
    }

    /**
     * Hands the three file values straight to SysFileMeta and sets nothing of its own, so
     * commodityEvaluateId starts null.
     */
    public RepairServiceEvaluateAttachment(String fileContent, String oldFileContent, String fileStatus) {
        super(fileContent, oldFileContent, fileStatus);
    }

    public String getCommodityEvaluateId() {
        return commodityEvaluateId;
    }

    public void setCommodityEvaluateId(String commodityEvaluateId) {
        this.commodityEvaluateId = commodityEvaluateId;
    }
}
