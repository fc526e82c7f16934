/*
 * Holds the data for one large-screen repair record: the project's length and width in metres kept
 * as text, a linked WorkProjectOrder, the end client's name, city, detailed address, contact and
 * phone, plus a splicing-method code and a product model. Every value sits in a private field with
 * a plain getter and setter that does no checking, so any field may be null and callers read back
 * exactly what was set. It extends BaseBean and declares no constructor of its own, so only the
 * implicit no-argument one exists.
 */
package com.brirono.xbs.bean.screen;

import com.brirono.xbs.bean.BaseBean;
import com.brirono.xbs.bean.address.Area;

/**
 * 大视图维修
 */
public class RepairLargeScreen extends BaseBean {
    //项目尺寸-长(米)
    private String projectSizeLong;
    //项目尺寸-宽(米)
    private String projectSizeWidth;
    /**
     * The order reached here carries its own WorkClient, and nothing in this class syncs it with
     * the end-client fields below, so the two sets of client data can disagree.
     */
    private WorkProjectOrder workProjectOrder;//项目

    /*
   最终客户的相关信息
    */
    private String endClientName;
    /**
     * The city is an Area object rather than text, while the street-level part of the address is
     * kept separately in endClientDetailedAddress.
     */
    private Area endClientCity;
    private String endClientDetailedAddress;
    private String endClientConacts;
    private String endClientContactNumber;
    /**
     * 拼接方式
     */
    private String bracesTypeCode;
    /**
     * 产品型号
     */
    private String productModel;

    /**
     * Sizes come back as the raw strings that were set, so a caller needing numbers must parse
     * them and handle null or non-numeric text itself.
     */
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

    public WorkProjectOrder getWorkProjectOrder() {
        return workProjectOrder;
    }

    public void setWorkProjectOrder(WorkProjectOrder workProjectOrder) {
        this.workProjectOrder = workProjectOrder;
    }

    public String getEndClientName() {
        return endClientName;
    }

    public void setEndClientName(String endClientName) {
        this.endClientName = endClientName;
    }

    public Area getEndClientCity() {
        return endClientCity;
    }

    public void setEndClientCity(Area endClientCity) {
        this.endClientCity = endClientCity;
    }

    public String getEndClientDetailedAddress() {
        return endClientDetailedAddress;
    }

    public void setEndClientDetailedAddress(String endClientDetailedAddress) {
        this.endClientDetailedAddress = endClientDetailedAddress;
    }

    public String getEndClientConacts() {
        return endClientConacts;
    }

    public void setEndClientConacts(String endClientConacts) {
        this.endClientConacts = endClientConacts;
    }

    public String getEndClientContactNumber() {
        return endClientContactNumber;
    }

    public void setEndClientContactNumber(String endClientContactNumber) {
        this.endClientContactNumber = endClientContactNumber;
    }

    public String getBracesTypeCode() {
        return bracesTypeCode;
    }

    public void setBracesTypeCode(String bracesTypeCode) {
        this.bracesTypeCode = bracesTypeCode;
    }

    public String getProductModel() {
        return productModel;
    }

    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }
}
