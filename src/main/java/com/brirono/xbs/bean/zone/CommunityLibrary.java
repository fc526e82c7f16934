/*
 * Bean for one shared-library item: a file with its title, summary and address, a price and a free
 * flag, up to three labels, a read count, a size, and the viewer's buy, collect and follow
 * statuses, plus the owning User. Every status and flag is kept as a String, so callers compare
 * text values rather than booleans. Some fields can only be read in this class and others can only
 * be written.
 */
package com.brirono.xbs.bean.zone;

import com.brirono.xbs.bean.BaseBean;
import com.brirono.xbs.bean.user.User;

public class CommunityLibrary extends BaseBean {

    /**
     * buyStatus, collectStatus, createDate and docId have getters but no setters in this class.
     */
    private String buyStatus;
    private String collectStatus;
    private String createDate;
    private String docId;
    private String fileSummary;
    private String fileTitle;
    private String fileUrl;
    private String followStatus;
    private String isFree;
    private String label1;
    private String label2;
    private String label3;
    private String purchasePrice;
    /**
     * Boxed, so it is null when no count was set, and unboxing it to int then throws
     * NullPointerException.
     */
    private Integer readNumber;
    /**
     * Primitive, so it reads 0 rather than null when it was never set.
     */
    private long size;
    private User user;
    /**
     * classify, isPrivate and loginUser have setters but no getters in this class.
     */
    private String classify;
    private String isPrivate;
    /**
     * A second User beside the owner in user; the two fields are independent, so setting one
     * leaves the other as it was.
     */
    private User loginUser;

    public String getBuyStatus() {
        return buyStatus;
    }

    public String getCollectStatus() {
        return collectStatus;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getDocId() {
        return docId;
    }

    public String getFileSummary() {
        return fileSummary;
    }

    public void setFileSummary(String fileSummary) {
        this.fileSummary = fileSummary;
    }

    public String getFileTitle() {
        return fileTitle;
    }

    public void setFileTitle(String fileTitle) {
        this.fileTitle = fileTitle;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFollowStatus() {
        return followStatus;
    }

    public void setFollowStatus(String followStatus) {
        this.followStatus = followStatus;
    }

    public String getIsFree() {
        return isFree;
    }

    public String getLabel1() {
        return label1;
    }

    public void setLabel1(String label1) {
        this.label1 = label1;
    }

    public String getLabel2() {
        return label2;
    }

    public void setLabel2(String label2) {
        this.label2 = label2;
    }

    public String getLabel3() {
        return label3;
    }

    public void setLabel3(String label3) {
        this.label3 = label3;
    }

    public String getPurchasePrice() {
        return purchasePrice;
    }

    public void setPurchasePrice(String purchasePrice) {
        this.purchasePrice = purchasePrice;
    }

    public Integer getReadNumber() {
        return readNumber;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public void setIsPrivate(String isPrivate) {
        this.isPrivate = isPrivate;
    }

    public void setLoginUser(User loginUser) {
        this.loginUser = loginUser;
    }
}
