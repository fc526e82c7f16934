/*
 * Describes one product purchase from order to delivery: who bought what, with which parameters,
 * price and quantity, where it ships, and its express, status and refund details. Unlike the
 * BaseBean subclasses beside it, it declares its own id, remarks, flag and date fields and
 * implements Serializable, so Java serialisation can write it only if its nested User,
 * CommodityInfo and Area values are serialisable too. Every field is read and written through a
 * matching accessor with no checks, so each value comes back exactly as the caller set it.
 */
package com.brirono.xbs.bean.shop;

import com.brirono.xbs.bean.address.Area;
import com.brirono.xbs.bean.user.User;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * 购买商品
 */

public class CommodityPurchaseRecord implements Serializable{
    /**
     * The id is declared here directly because this class does not extend BaseBean.
     */
    private String id;
    /**
     * These flags are boxed Booleans that can be null, so unboxing them without a check throws
     * NullPointerException; the accessors getNewRecord and setNewRecord give the bean property the
     * name newRecord, not isNewRecord.
     */
    private Boolean isNewRecord;
    private Boolean isEditRecord;
    private String remarks;
    /**
     * Dates and times in this class, such as createDate, updateDate, buyTime, deliverTime and
     * arrivedTime, are Strings; no format is parsed or enforced.
     */
    private String createDate;
    private String updateDate;
    /**
     * 是否可退款
     */
    private Boolean refundAble;
    /**
     * 快递单号
     */
    private String expressNumber;
    /**
     * 购买记录编号
     */
    private String purchaseRecordCode;
    /**
     * 发货时间
     */
    private String deliverTime;
    /**
     * 快递公司编码
     */
    private String expressCoCode;
    /**
     * 购物车IDs
     */
    private List<String> commodityCartIds;
    /**
     * 状态
     */
    private String statusLabel;
    /**
     *交易状态
     */
    private String transactionStatus;

    /**
     * 联系人
     */
    private String linkMan;

    /**
     * 门牌号
     */
    private String houseNum;

    /**
     * Buyer, product and areas are nested objects held by reference, so changes to them are shared
     * with whoever passed them in.
     */
    private User user;
    private CommodityInfo commodity;
    /**
     * Kept as a single unparsed String; CommodityShoppingCart carries a field of the same name.
     */
    private String purchaseParameters;
    /**
     * Province and city are separate Area objects; nothing here checks that the city belongs to
     * the province.
     */
    private Area province;
    private Area city;
    private String address;
    private String tel;
    /**
     * buyPrice is a BigDecimal while postage below is a String, and no line total is stored, so an
     * amount such as 20.00 × 3 units = 60.00 must be worked out by the caller, parsing postage
     * first if it is to be added.
     */
    private BigDecimal buyPrice;
    /**
     * A boxed Integer, so null when unset; no check rejects zero or negative quantities.
     */
    private Integer buyUnit;
    private String buyTime;
    private String postage;
    private String arrivedTime;
    /**
     * Same Integer type as CommodityInfo's supplierId.
     */
    private Integer supplierId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns the boxed value, which may be null.
     */
    public Boolean getNewRecord() {
        return isNewRecord;
    }

    public void setNewRecord(Boolean newRecord) {
        isNewRecord = newRecord;
    }

    public Boolean getEditRecord() {
        return isEditRecord;
    }

    public void setEditRecord(Boolean editRecord) {
        isEditRecord = editRecord;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public Boolean getRefundAble() {
        return refundAble;
    }

    public void setRefundAble(Boolean refundAble) {
        this.refundAble = refundAble;
    }

    public String getExpressNumber() {
        return expressNumber;
    }

    public String getPurchaseRecordCode() {
        return purchaseRecordCode;
    }

    public void setPurchaseRecordCode(String purchaseRecordCode) {
        this.purchaseRecordCode = purchaseRecordCode;
    }

    public String getDeliverTime() {
        return deliverTime;
    }

    public void setDeliverTime(String deliverTime) {
        this.deliverTime = deliverTime;
    }

    public void setExpressNumber(String expressNumber) {
        this.expressNumber = expressNumber;
    }

    public String getExpressCoCode() {
        return expressCoCode;
    }

    public void setExpressCoCode(String expressCoCode) {
        this.expressCoCode = expressCoCode;
    }

    /**
     * Holds cart entry ids; the list reference is stored as given, not copied.
     */
    public List<String> getCommodityCartIds() {
        return commodityCartIds;
    }

    public void setCommodityCartIds(List<String> commodityCartIds) {
        this.commodityCartIds = commodityCartIds;
    }

    public String getStatusLabel() {
        return statusLabel;
    }

    public void setStatusLabel(String statusLabel) {
        this.statusLabel = statusLabel;
    }

    public String getLinkMan() {
        return linkMan;
    }

    public void setLinkMan(String linkMan) {
        this.linkMan = linkMan;
    }

    public String getHouseNum() {
        return houseNum;
    }

    public void setHouseNum(String houseNum) {
        this.houseNum = houseNum;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public CommodityInfo getCommodity() {
        return commodity;
    }

    public void setCommodity(CommodityInfo commodity) {
        this.commodity = commodity;
    }

    public String getPurchaseParameters() {
        return purchaseParameters;
    }

    public void setPurchaseParameters(String purchaseParameters) {
        this.purchaseParameters = purchaseParameters;
    }

    public Area getProvince() {
        return province;
    }

    public void setProvince(Area province) {
        this.province = province;
    }

    public Area getCity() {
        return city;
    }

    public void setCity(Area city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public BigDecimal getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(BigDecimal buyPrice) {
        this.buyPrice = buyPrice;
    }

    public Integer getBuyUnit() {
        return buyUnit;
    }

    public void setBuyUnit(Integer buyUnit) {
        this.buyUnit = buyUnit;
    }

    public String getBuyTime() {
        return buyTime;
    }

    public void setBuyTime(String buyTime) {
        this.buyTime = buyTime;
    }

    public String getPostage() {
        return postage;
    }

    public void setPostage(String postage) {
        this.postage = postage;
    }

    public String getArrivedTime() {
        return arrivedTime;
    }

    public void setArrivedTime(String arrivedTime) {
        this.arrivedTime = arrivedTime;
    }

    /**
     * transactionStatus is separate from statusLabel, and nothing here keeps the two in step.
     */
    public String getTransactionStatus() {
        return transactionStatus;
    }

    public void setTransactionStatus(String transactionStatus) {
        this.transactionStatus = transactionStatus;
    }

    public Integer getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(Integer supplierId) {
        this.supplierId = supplierId;
    }
}
