/*
 * Describes one repair service offering: its name and type numbers, the provider organisation,
 * images kept both as URL strings and as SysFileMeta lists, regular and activity prices, area ids,
 * process keys and its service items. Three constructors cover an empty object, an object with
 * only an id passed to BaseBean, and a query-style object that fills just the area, time and order
 * quantity fields. Every accessor stores or returns its field unchanged, so no price is chosen and
 * the two image forms are not kept in step here.
 */
package com.brirono.xbs.bean.repair;

import com.brirono.xbs.bean.BaseBean;
import com.brirono.xbs.bean.SysFileMeta;
import com.brirono.xbs.bean.user.SysOrg;

import java.math.BigDecimal;
import java.util.List;

public class RepairService extends BaseBean {
    /**
     * Starts as an empty string rather than null, so getServiceName returns "" on a fresh object
     * until a setter assigns another value, which may be null.
     */
    private String serviceName = "";//服务名称
    /**
     * The Integer fields in this class default to null. Unboxing one to int before it is set
     * throws NullPointerException.
     */
    private Integer serviceTypeId;//服务类型id
    private Integer serviceModel;//服务类别
    private String serviceMemo;//标题
    private Integer serviceLevel;
    private SysOrg org;//服务商
    /**
     * The image fields hold single strings, while titleImgList, logoImgList and adImgList hold
     * file metadata. Setting one form leaves the other unchanged.
     */
    private String titleImg;
    /**
     * Carries any URLs to delete as one string. Nothing here splits it.
     */
    private String delImgUrls;
    private String logoImg;
    private String adImg1;
    private String adImg2;
    private String adImg3;
    private Integer allServiceNum;
    private String procDefaultId;
    private String firstFormKey;
    private String formKey;
    private String preId; // 复杂业务id
    private String parentId;//所属区域id

    private String activitySubject;//活动主题
    /**
     * Regular and activity prices are stored side by side as nullable BigDecimal values. Nothing
     * here decides which pair applies or compares them.
     */
    private BigDecimal defaultPrice;//原始价格
    private BigDecimal unitPrice;//单位价格
    /**
     * Several area ids may be carried in this one string, and nothing here parses it.
     */
    private String areaIds;
    private BigDecimal activityDefaultPrice;//活动原始价格
    private BigDecimal activityUnitPrice;//活动单位价格


    /**
     * These three fields are the only ones the three-argument constructor fills.
     */
    private String sysAreaId;
    private String curDateTime;
    private Integer orderQuantity;
    private String limitServiceItemIds;
    /**
     * A Boolean object that stays null until set, so a plain unboxed check on it can throw.
     */
    private Boolean hasCommonService;

    private List<RepairServiceItem> repairServiceItemList;

    //当前新增的单个服务项目
    private RepairServiceItem repairServiceItem;

    /**
     * Null until set, because no empty lists are created here.
     */
    private List<SysFileMeta> titleImgList;

    private List<SysFileMeta> logoImgList;

    private List<SysFileMeta> adImgList;

    /**
     * Leaves every field at its default, so serviceName is "" and everything else is null.
     */
    public RepairService() {
    }

    /**
     * Passes the id to the BaseBean constructor and leaves every field of this class at its
     * default.
     */
    public RepairService(String id) {
        super(id);
    }

    /**
     * Fills only sysAreaId, curDateTime and orderQuantity. It calls the no-argument BaseBean
     * constructor, so no id is set, and all other fields keep their defaults.
     */
    public RepairService(String sysAreaId, String curDateTime, Integer orderQuantity) {
        this.sysAreaId = sysAreaId;
        this.curDateTime = curDateTime;
        this.orderQuantity = orderQuantity;
    }

    public String getFormKey() {
        return formKey;
    }

    public void setFormKey(String formKey) {
        this.formKey = formKey;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public Integer getServiceTypeId() {
        return serviceTypeId;
    }

    public void setServiceTypeId(Integer serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
    }

    public Integer getServiceModel() {
        return serviceModel;
    }

    public void setServiceModel(Integer serviceModel) {
        this.serviceModel = serviceModel;
    }


    public SysOrg getOrg() {
        return org;
    }

    public void setOrg(SysOrg org) {
        this.org = org;
    }


    public String getServiceMemo() {
        return serviceMemo;
    }

    public void setServiceMemo(String serviceMemo) {
        this.serviceMemo = serviceMemo;
    }

    public String getTitleImg() {
        return titleImg;
    }

    public void setTitleImg(String titleImg) {
        this.titleImg = titleImg;
    }

    public String getLogoImg() {
        return logoImg;
    }

    public void setLogoImg(String logoImg) {
        this.logoImg = logoImg;
    }

    public String getAdImg1() {
        return adImg1;
    }

    public void setAdImg1(String adImg1) {
        this.adImg1 = adImg1;
    }

    public String getAdImg2() {
        return adImg2;
    }

    public void setAdImg2(String adImg2) {
        this.adImg2 = adImg2;
    }

    public String getAdImg3() {
        return adImg3;
    }

    public void setAdImg3(String adImg3) {
        this.adImg3 = adImg3;
    }

    public Integer getAllServiceNum() {
        return allServiceNum;
    }

    public void setAllServiceNum(Integer allServiceNum) {
        this.allServiceNum = allServiceNum;
    }

    public String getProcDefaultId() {
        return procDefaultId;
    }

    public void setProcDefaultId(String procDefaultId) {
        this.procDefaultId = procDefaultId;
    }

    public String getFirstFormKey() {
        return firstFormKey;
    }

    public void setFirstFormKey(String firstFormKey) {
        this.firstFormKey = firstFormKey;
    }

    public List<RepairServiceItem> getRepairServiceItemList() {
        return repairServiceItemList;
    }

    public void setRepairServiceItemList(List<RepairServiceItem> repairServiceItemList) {
        this.repairServiceItemList = repairServiceItemList;
    }

    public RepairServiceItem getRepairServiceItem() {
        return repairServiceItem;
    }

    /**
     * Replaces the single item only. It does not add that item to repairServiceItemList.
     */
    public void setRepairServiceItem(RepairServiceItem repairServiceItem) {
        this.repairServiceItem = repairServiceItem;
    }

    public List<SysFileMeta> getTitleImgList() {
        return titleImgList;
    }

    public void setTitleImgList(List<SysFileMeta> titleImgList) {
        this.titleImgList = titleImgList;
    }

    public List<SysFileMeta> getLogoImgList() {
        return logoImgList;
    }

    public void setLogoImgList(List<SysFileMeta> logoImgList) {
        this.logoImgList = logoImgList;
    }

    public List<SysFileMeta> getAdImgList() {
        return adImgList;
    }

    public void setAdImgList(List<SysFileMeta> adImgList) {
        this.adImgList = adImgList;
    }

    public String getDelImgUrls() {
        return delImgUrls;
    }

    public void setDelImgUrls(String delImgUrls) {
        this.delImgUrls = delImgUrls;
    }

    public String getPreId() {
        return preId;
    }

    public void setPreId(String preId) {
        this.preId = preId;
    }


    public String getActivitySubject() {
        return activitySubject;
    }

    public void setActivitySubject(String activitySubject) {
        this.activitySubject = activitySubject;
    }


    public BigDecimal getDefaultPrice() {
        return defaultPrice;
    }

    public void setDefaultPrice(BigDecimal defaultPrice) {
        this.defaultPrice = defaultPrice;
    }

    public BigDecimal getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(BigDecimal unitPrice) {
        this.unitPrice = unitPrice;
    }

    public BigDecimal getActivityDefaultPrice() {
        return activityDefaultPrice;
    }

    public void setActivityDefaultPrice(BigDecimal activityDefaultPrice) {
        this.activityDefaultPrice = activityDefaultPrice;
    }

    public BigDecimal getActivityUnitPrice() {
        return activityUnitPrice;
    }

    public void setActivityUnitPrice(BigDecimal activityUnitPrice) {
        this.activityUnitPrice = activityUnitPrice;
    }

    public String getSysAreaId() {
        return sysAreaId;
    }

    public void setSysAreaId(String sysAreaId) {
        this.sysAreaId = sysAreaId;
    }

    public String getCurDateTime() {
        return curDateTime;
    }

    public void setCurDateTime(String curDateTime) {
        this.curDateTime = curDateTime;
    }

    public Integer getOrderQuantity() {
        return orderQuantity;
    }

    public void setOrderQuantity(Integer orderQuantity) {
        this.orderQuantity = orderQuantity;
    }

    public String getAreaIds() {
        return areaIds;
    }

    public void setAreaIds(String areaIds) {
        this.areaIds = areaIds;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public Integer getServiceLevel() {
        return serviceLevel;
    }

    public void setServiceLevel(Integer serviceLevel) {
        this.serviceLevel = serviceLevel;
    }

    /**
     * Several item ids may be carried in this one string, but nothing here splits or validates it.
     */
    public String getLimitServiceItemIds() {
        return limitServiceItemIds;
    }

    public void setLimitServiceItemIds(String limitServiceItemIds) {
        this.limitServiceItemIds = limitServiceItemIds;
    }

    /**
     * Returns null rather than false when never set, so a caller must check for null before using
     * it as a condition.
     */
    public Boolean getHasCommonService() {
        return hasCommonService;
    }

    public void setHasCommonService(Boolean hasCommonService) {
        this.hasCommonService = hasCommonService;
    }
}
