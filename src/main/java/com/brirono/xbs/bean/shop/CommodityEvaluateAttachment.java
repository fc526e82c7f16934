/*
 * Describes one file attached to a product review, extending SysFileMeta with the id of the review
 * it belongs to.
 */
package com.brirono.xbs.bean.shop;

import com.brirono.xbs.bean.SysFileMeta;

/**
 * 商品评价资料
 */

public class CommodityEvaluateAttachment extends SysFileMeta {

    private String commodityEvaluateId;

    public CommodityEvaluateAttachment() {
    }

    /**
     * Passes the file name, type and id straight to SysFileMeta; the review id stays null until
     * set.
     */
    public CommodityEvaluateAttachment(String fileName, String fileType, String fileId) {
        super(fileName, fileType, fileId);
    }

    public String getCommodityEvaluateId() {
        return commodityEvaluateId;
    }

    public void setCommodityEvaluateId(String commodityEvaluateId) {
        this.commodityEvaluateId = commodityEvaluateId;
    }
}
