/*
 * Holds extra project data for the large-view repair screen: an id, the linked WorkProjectOrder, a
 * project number, size in metres, a splicing-method code with its display label, a product code
 * and a screen driver board memo. Three getters, for the project number, product code and memo,
 * turn null or empty values into an empty string through TextUtils.isEmpty, so views can show them
 * without null checks. The remaining getters return fields unchanged and may yield null, and no
 * setter checks its input.
 */
package com.brirono.xbs.bean.screen;

import android.text.TextUtils;

/**
 * 大视图项目的扩展
 */
public class RepairProjectBigViewExtendInfo {
    private String id;
    private WorkProjectOrder workProjectOrder;//项目维修基本信息
    private String hkProjectCode;//项目编号
    //项目尺寸-长(米)
    private String projectSizeLong;
    //项目尺寸-宽(米)
    private String projectSizeWidth;
    //拼接方式
    private String bracesTypeCode;
    /**
     * Display text paired with bracesTypeCode; each has its own setter, so nothing here keeps code
     * and label in step.
     */
    private String bracesTypeCodeLabel;//拼接方式标签
    //产品型号
    private String productCode;
    //屏驱动板备注信息
    private String screenMemo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public WorkProjectOrder getWorkProjectOrder() {
        return workProjectOrder;
    }

    public void setWorkProjectOrder(WorkProjectOrder workProjectOrder) {
        this.workProjectOrder = workProjectOrder;
    }

    public String getHkProjectCode() {
        // TextUtils.isEmpty is true for null and for length zero, so both cases return ""; a value
        // of a single space is not empty and passes through unchanged.
        if(TextUtils.isEmpty(hkProjectCode)){
            return "";
        }
        return hkProjectCode;
    }

    public void setHkProjectCode(String hkProjectCode) {
        this.hkProjectCode = hkProjectCode;
    }

    public String getProjectSizeLong() {
        return projectSizeLong;
    }

    public void setProjectSizeLong(String projectSizeLong) {
        this.projectSizeLong = projectSizeLong;
    }

    public String getProjectSizeWidth() {
        return projectSizeWidth;
    }

    public void setProjectSizeWidth(String projectSizeWidth) {
        this.projectSizeWidth = projectSizeWidth;
    }

    public String getBracesTypeCode() {
        return bracesTypeCode;
    }

    public void setBracesTypeCode(String bracesTypeCode) {
        this.bracesTypeCode = bracesTypeCode;
    }

    public String getProductCode() {
        // Same null-to-empty rule as getHkProjectCode, so this getter never returns null.
        if(TextUtils.isEmpty(productCode)){
            return "";
        }
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getScreenMemo() {
        if(TextUtils.isEmpty(screenMemo)){
            return "";
        }
        return screenMemo;
    }

    public void setScreenMemo(String screenMemo) {
        this.screenMemo = screenMemo;
    }

    public String getBracesTypeCodeLabel() {
        return bracesTypeCodeLabel;
    }

    public void setBracesTypeCodeLabel(String bracesTypeCodeLabel) {
        this.bracesTypeCodeLabel = bracesTypeCodeLabel;
    }
}
