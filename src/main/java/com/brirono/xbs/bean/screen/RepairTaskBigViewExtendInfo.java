/*
 * Holds extra task data for the large-view repair screen: a task number, a multi-door flag and a
 * cross-day flag each kept as an int code beside a text label, and a memo on why the task was not
 * finished. Only getHkTaskNo maps null or empty to an empty string; the other getters return
 * fields as they were set.
 */
package com.brirono.xbs.bean.screen;

import android.text.TextUtils;

/**
 * 大视图任务的扩展
 */
public class RepairTaskBigViewExtendInfo {
    private String id;
    //任务编号
    private String hkTaskNo;
    //是否为多门维修
    private int multiDoorCode;
    /**
     * Code and label are set separately; the int codes start at 0 when never set because they are
     * primitives, while the labels start as null.
     */
    private String multiDoorLabel;//是否为多门
    //是否跨天维修
    private int dispatchMemoCode;
    private String dispatchMemoLabel;//是否跨天维修
    private String delayMemo;//未完成原因

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHkTaskNo() {
        // A null or empty task number comes back as "", so display code can use the result
        // directly.
        if(TextUtils.isEmpty(hkTaskNo)){
            return "";
        }
        return hkTaskNo;
    }

    public void setHkTaskNo(String hkTaskNo) {
        this.hkTaskNo = hkTaskNo;
    }

    public int getMultiDoorCode() {
        return multiDoorCode;
    }

    public void setMultiDoorCode(int multiDoorCode) {
        this.multiDoorCode = multiDoorCode;
    }

    public int getDispatchMemoCode() {
        return dispatchMemoCode;
    }

    public void setDispatchMemoCode(int dispatchMemoCode) {
        this.dispatchMemoCode = dispatchMemoCode;
    }

    public String getDelayMemo() {
        return delayMemo;
    }

    public void setDelayMemo(String delayMemo) {
        this.delayMemo = delayMemo;
    }

    public String getMultiDoorLabel() {
        return multiDoorLabel;
    }

    public void setMultiDoorLabel(String multiDoorLabel) {
        this.multiDoorLabel = multiDoorLabel;
    }

    public String getDispatchMemoLabel() {
        return dispatchMemoLabel;
    }

    public void setDispatchMemoLabel(String dispatchMemoLabel) {
        this.dispatchMemoLabel = dispatchMemoLabel;
    }
}
