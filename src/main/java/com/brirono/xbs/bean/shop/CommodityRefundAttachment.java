/*
 * Describes one file attached to a refund: its content reference and earlier content reference,
 * status, size, type, owning refund record and the source file's location and type, on top of
 * BaseBean's fields.
 */
package com.brirono.xbs.bean.shop;

import com.brirono.xbs.bean.BaseBean;

/**
 * 商品退款资料
 */

public class CommodityRefundAttachment extends BaseBean {

    /**
     * 文件编号
     */
    private String fileContent;
    /**
     * 原文件编号
     */
    private String oldFileContent;
    /**
     * 文件状态
     */
    private String fileStatus;
    /**
     * 文件大小
     */
    private Integer fileSize;
    /**
     * 文件类型
     */
    private String fileType;
    /**
     * 退款记录ID
     */
    private String refundRecordId;
    /**
     * 原始文件地址
     */
    private String sourceFileUrl;
    /**
     * 原始文件类型
     */
    private String sourceFileType;

    /**
     * Leaves every field declared here null.
     */
    public CommodityRefundAttachment() {

    }

    /**
     * Sets only the content and status; size, type, refund record id and source details stay null
     * until set, and BaseBean's no-argument constructor runs implicitly first.
     */
    public CommodityRefundAttachment(String fileContent, String fileStatus) {
        this.fileContent = fileContent;
        this.fileStatus = fileStatus;
    }

    public String getFileContent() {
        return fileContent;
    }

    public void setFileContent(String fileContent) {
        this.fileContent = fileContent;
    }

    public String getOldFileContent() {
        return oldFileContent;
    }

    public void setOldFileContent(String oldFileContent) {
        this.oldFileContent = oldFileContent;
    }

    public String getFileStatus() {
        return fileStatus;
    }

    public void setFileStatus(String fileStatus) {
        this.fileStatus = fileStatus;
    }

    /**
     * An Integer, so an unknown size reads as null, and the largest size it can hold is 2147483647
     * bytes, just under 2 GiB.
     */
    public Integer getFileSize() {
        return fileSize;
    }

    public void setFileSize(Integer fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileType() {
        return fileType;
    }

    /**
     * fileType and sourceFileType are separate fields; nothing here keeps them equal.
     */
    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getRefundRecordId() {
        return refundRecordId;
    }

    public void setRefundRecordId(String refundRecordId) {
        this.refundRecordId = refundRecordId;
    }

    public String getSourceFileUrl() {
        return sourceFileUrl;
    }

    public void setSourceFileUrl(String sourceFileUrl) {
        this.sourceFileUrl = sourceFileUrl;
    }

    public String getSourceFileType() {
        return sourceFileType;
    }

    public void setSourceFileType(String sourceFileType) {
        this.sourceFileType = sourceFileType;
    }
}
