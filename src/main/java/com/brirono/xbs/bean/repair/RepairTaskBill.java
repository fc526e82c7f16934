/*
 * Carries one repair work order through its whole life as a single mutable bean: task number,
 * address, chosen service and item, assigned organization and people, fee and cost figures,
 * current state, and per-viewer permission flags. Nothing is computed or checked here; each getter
 * returns the field as stored and each setter overwrites it. Some fields start at a value, such as
 * empty strings for the task number, state codes and keywords, and 0 for lon, lat and
 * serviceCount. Others start null, including the BigDecimal fees, the linked objects and the boxed
 * permission flags, so readers have to handle both kinds of unset.
 */
package com.brirono.xbs.bean.repair;

import com.brirono.xbs.bean.BaseBean;
import com.brirono.xbs.bean.address.Area;
import com.brirono.xbs.bean.screen.RepairLargeScreen;
import com.brirono.xbs.bean.screen.WorkProjectOrder;
import com.brirono.xbs.bean.user.SysOrg;
import com.brirono.xbs.bean.user.User;

import java.math.BigDecimal;
import java.util.List;

/**
 * 类描述: 工单domain
 */
public class RepairTaskBill extends BaseBean {
    /**
     * Starts as an empty string rather than null, so a check for a missing number has to test for
     * blank as well; nothing here generates the format given in its note.
     */
    private String taskBillNumber = "";         // 报修单号(WXD+时间戳+随机数)

    //=====预约指派字段====
    private String projectName = "";//物业公司,电商等值,后续根据需要进行扩展
    /**
     * Only the reference is stored, so changes made to that object elsewhere show through this
     * bill.
     */
    private WorkProjectOrder workProjectOrder;//物业管理公司信息

    //=====执行单信息===
    private RepairExecutedBill currRepairExecutedBill;//当前执行单;

    //=====地址信息===
    private Area city;          //省市县(区)域
    private String detailAddress;   //详细地址
    /**
     * Both coordinates default to 0.0, so a bill with no location reads as 0,0 and not null.
     */
    private Double lon = 0d;        //经度
    private Double lat = 0d;        //纬度
    private String faultDesc = "";  //故障简述
    private String repairTitleImg = "";//表单标题  logo
    /**
     * Images and voice recordings share the RepairTaskAttachment type but sit in separate lists,
     * and both are null until set rather than empty.
     */
    private List<RepairTaskAttachment> repairTaskImages;  //维修图像
    private List<RepairTaskAttachment> repairTaskVoices; //维修语音

    //===维修项目===
    private RepairService repairService;  //维修项目
    /**
     * Held beside repairService with no link between them, so setting one leaves the other
     * unchanged.
     */
    private RepairServiceItem repairServiceItem; //维修项目, 主要用于前端 显示 对那个项目筛选指派人, 选择的是按项目筛选，这个值才有
    /**
     * Starts at 0 while serviceUnitPrice starts null, so count times price on a bill with no price
     * set needs a null check first.
     */
    private Integer serviceCount = 0;              //服务数量
    private BigDecimal serviceUnitPrice;          //服务单价(无论是差旅费still维修费都算一次服务)
    /**
     * Starts as false rather than the 0 and 1 its note mentions, and the setter still accepts
     * null.
     */
    private Boolean serviceCountIsConfirm = false;    //维修人员确定维修数量(0:未确定;1:已确定)
    /**
     * Free text, not a date type, so its format is whatever the caller supplies.
     */
    private String appointToDoorTime = "";            //上门时间或现场时间

    //====所属维修组织====
    private SysOrg repairOrg;

    //====指定维修人====
    private User repairPerson;

    //=====状态=====
    private String currentStateCode = ""; //当前状态码(1:申报;2:维修组织签收报修单;3:维修组织分配执行人员;4.维修人员上门确认;5:维修人员领款;6:维修费用支付;7:纠纷仲裁;8:维修人员完成维修;9:报修人员评价;10:报修人员取回报修物品;11:报修人员结单;12:维修组织回访;13:线下转账;14超时处理)
    private String currentStateCodeLabelCus = ""; //当前状态码(报修厂商角度:1:申报;2:签收;3:预约;4:仲裁;5:领款;6:评价;7:结单;)8:回访
    private String currentStateCodeLabelEng = ""; //当前状态码英语(报修人员视角翻译,不用单独对待)
    /**
     * Null after the no-argument constructor and filled by the list constructor; a list, so one
     * object can carry several state codes at once, apart from the single currentStateCode.
     */
    private List<String> currentStateCodes;  //当前状态码集合,可以指定多状态
    /**
     * The four fee fields start null and are never summed here. totalFee is stored as given, so
     * the caller keeps it equal to the parts: fees of 50, 120 and 30 should go with a total of
     * 200, but setting the three parts leaves totalFee as it was.
     */
    private BigDecimal visitingFee;  //上门费 --> 前台录入
    private BigDecimal serviceFee;  //维修人员费用 --> 前台录入
    private BigDecimal totalMaterialFee;  //总耗材费用(维修人员所填写的值总和) --> 前台录入
    private BigDecimal totalFee;   //总费用(上门费+维修费+耗材费) --> 前台录入
    /**
     * payableCost and actualCost are separate stored values; setting one leaves the other as it
     * was.
     */
    private BigDecimal payableCost;  //应付费用==his.actualCost==>厂商付给我的
    private BigDecimal actualCost; //实际费用==his.payableCost===>我付给维修服务人的
    /**
     * Starts false, unlike the permission flags below, which start null.
     */
    private Boolean serviceCostIsPayed = false;        //维修服务费用是否已支付(指派那边维修组织--->接单那边的)


    //====检索关键字===
    private String keywords = "";  // like 查询 报修电话以及联系人信息

    //===报修人信息===
    //(用户信息使用 createUser字段费用)

    //====执行人员信息===
    private User execUser;  //执行人

    //====前台使用,表单回显，操作方式哪（如：code）=====
    private String formKey; //进行业务处理时，v-model的form,的方式

    //====操作按钮按经得权限=====
    private Boolean exec;//执行
    /**
     * These flags are boxed Booleans left null until set, so using a getter directly in an if
     * throws a NullPointerException on unboxing; Boolean.TRUE.equals avoids that.
     */
    private Boolean claim;//领款
    private Boolean payed;//支付
    private Boolean visitted;//上门
    private Boolean evaluate;//评价

    /**
     * Primitive boolean, so it reads false when never set.
     */
    private boolean customerService; // 判断当前用户是是否是客服角色

    /**
     * @Deprecated 已废弃
     * 大屏字段
     */
    private RepairLargeScreen repairLargeScreen;

    /**
     * The edit and completion flags are primitives that default to false. They are not tied to the
     * state fields, so changing currentStateCode does not update them.
     */
    private boolean fullEdit;   // 高度编辑
    private boolean textEdit;   // 普通编辑
    private boolean editAble;   // 流程环节所认可编辑
    private boolean writeOff;   // 是否可以完结
    private boolean end;
    private boolean addAble;

    /**
     * Boxed, unlike reqPay, so a bill not yet marked reads null instead of false.
     */
    private Boolean settled; // 判断是否已结算
    private String houseNumer;
    private String linkMan;// 报修登记 联系人
    private String linkTel;// 报修登记 联系电话
    private boolean reqPay;//是否是申请转账
    private String removeId;
    /**
     * Primitive int, so it is 0 when never set; the values it takes are not defined here.
     */
    private int appType; //app 使用的时候需要这个

    /**
     * Both are plain strings and null by default; this class does no parsing and no check that one
     * comes before the other.
     */
    private String startTime, endTime;

    public RepairTaskBill() {

    }

    /**
     * Sets only the state list; every other field keeps its default, so serviceCount is 0 and the
     * fees are null.
     */
    public RepairTaskBill(List<String> currentStateCodes) {
        this.currentStateCodes = currentStateCodes;
    }

    public String getTaskBillNumber() {
        return taskBillNumber;
    }

    public void setTaskBillNumber(String taskBillNumber) {
        this.taskBillNumber = taskBillNumber;
    }

    public WorkProjectOrder getWorkProjectOrder() {
        return workProjectOrder;
    }

    public void setWorkProjectOrder(WorkProjectOrder workProjectOrder) {
        this.workProjectOrder = workProjectOrder;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public RepairExecutedBill getCurrRepairExecutedBill() {
        return currRepairExecutedBill;
    }

    public void setCurrRepairExecutedBill(RepairExecutedBill currRepairExecutedBill) {
        this.currRepairExecutedBill = currRepairExecutedBill;
    }

    public Area getCity() {
        return city;
    }

    public void setCity(Area city) {
        this.city = city;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public Double getLon() {
        return lon;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public String getFaultDesc() {
        return faultDesc;
    }

    public void setFaultDesc(String faultDesc) {
        this.faultDesc = faultDesc;
    }

    public String getRepairTitleImg() {
        return repairTitleImg;
    }

    public void setRepairTitleImg(String repairTitleImg) {
        this.repairTitleImg = repairTitleImg;
    }

    public List<RepairTaskAttachment> getRepairTaskImages() {
        return repairTaskImages;
    }

    public void setRepairTaskImages(List<RepairTaskAttachment> repairTaskImages) {
        this.repairTaskImages = repairTaskImages;
    }

    public List<RepairTaskAttachment> getRepairTaskVoices() {
        return repairTaskVoices;
    }

    public void setRepairTaskVoices(List<RepairTaskAttachment> repairTaskVoices) {
        this.repairTaskVoices = repairTaskVoices;
    }

    public RepairService getRepairService() {
        return repairService;
    }

    public void setRepairService(RepairService repairService) {
        this.repairService = repairService;
    }

    public RepairServiceItem getRepairServiceItem() {
        return repairServiceItem;
    }

    public void setRepairServiceItem(RepairServiceItem repairServiceItem) {
        this.repairServiceItem = repairServiceItem;
    }

    public Integer getServiceCount() {
        return serviceCount;
    }

    public void setServiceCount(Integer serviceCount) {
        this.serviceCount = serviceCount;
    }

    public BigDecimal getServiceUnitPrice() {
        return serviceUnitPrice;
    }

    public void setServiceUnitPrice(BigDecimal serviceUnitPrice) {
        this.serviceUnitPrice = serviceUnitPrice;
    }

    public Boolean getServiceCountIsConfirm() {
        return serviceCountIsConfirm;
    }

    public void setServiceCountIsConfirm(Boolean serviceCountIsConfirm) {
        this.serviceCountIsConfirm = serviceCountIsConfirm;
    }

    public String getAppointToDoorTime() {
        return appointToDoorTime;
    }

    public void setAppointToDoorTime(String appointToDoorTime) {
        this.appointToDoorTime = appointToDoorTime;
    }

    public SysOrg getRepairOrg() {
        return repairOrg;
    }

    public void setRepairOrg(SysOrg repairOrg) {
        this.repairOrg = repairOrg;
    }

    public User getRepairPerson() {
        return repairPerson;
    }

    public void setRepairPerson(User repairPerson) {
        this.repairPerson = repairPerson;
    }

    public String getCurrentStateCode() {
        return currentStateCode;
    }

    /**
     * Overwrites only this code; the two label fields and currentStateCodes stay as they were, so
     * a caller that changes the state sets them too.
     */
    public void setCurrentStateCode(String currentStateCode) {
        this.currentStateCode = currentStateCode;
    }

    public String getCurrentStateCodeLabelCus() {
        return currentStateCodeLabelCus;
    }

    public void setCurrentStateCodeLabelCus(String currentStateCodeLabelCus) {
        this.currentStateCodeLabelCus = currentStateCodeLabelCus;
    }

    public String getCurrentStateCodeLabelEng() {
        return currentStateCodeLabelEng;
    }

    public void setCurrentStateCodeLabelEng(String currentStateCodeLabelEng) {
        this.currentStateCodeLabelEng = currentStateCodeLabelEng;
    }

    public List<String> getCurrentStateCodes() {
        return currentStateCodes;
    }

    public void setCurrentStateCodes(List<String> currentStateCodes) {
        this.currentStateCodes = currentStateCodes;
    }

    public BigDecimal getVisitingFee() {
        return visitingFee;
    }

    public void setVisitingFee(BigDecimal visitingFee) {
        this.visitingFee = visitingFee;
    }

    public BigDecimal getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    public BigDecimal getTotalMaterialFee() {
        return totalMaterialFee;
    }

    public void setTotalMaterialFee(BigDecimal totalMaterialFee) {
        this.totalMaterialFee = totalMaterialFee;
    }

    public BigDecimal getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(BigDecimal totalFee) {
        this.totalFee = totalFee;
    }

    public BigDecimal getPayableCost() {
        return payableCost;
    }

    public void setPayableCost(BigDecimal payableCost) {
        this.payableCost = payableCost;
    }

    public BigDecimal getActualCost() {
        return actualCost;
    }

    public void setActualCost(BigDecimal actualCost) {
        this.actualCost = actualCost;
    }

    public Boolean getServiceCostIsPayed() {
        return serviceCostIsPayed;
    }

    public void setServiceCostIsPayed(Boolean serviceCostIsPayed) {
        this.serviceCostIsPayed = serviceCostIsPayed;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public User getExecUser() {
        return execUser;
    }

    public void setExecUser(User execUser) {
        this.execUser = execUser;
    }

    public String getFormKey() {
        return formKey;
    }

    public void setFormKey(String formKey) {
        this.formKey = formKey;
    }

    public Boolean getExec() {
        return exec;
    }

    public void setExec(Boolean exec) {
        this.exec = exec;
    }

    public Boolean getClaim() {
        return claim;
    }

    public void setClaim(Boolean claim) {
        this.claim = claim;
    }

    public Boolean getPayed() {
        return payed;
    }

    public void setPayed(Boolean payed) {
        this.payed = payed;
    }

    public Boolean getEvaluate() {
        return evaluate;
    }

    public void setEvaluate(Boolean evaluate) {
        this.evaluate = evaluate;
    }

    public Boolean getVisitted() {
        return visitted;
    }

    public void setVisitted(Boolean visitted) {
        this.visitted = visitted;
    }

    public Boolean getSettled() {
        return settled;
    }

    public void setSettled(Boolean settled) {
        this.settled = settled;
    }

    @Deprecated
    public RepairLargeScreen getRepairLargeScreen() {
        return repairLargeScreen;
    }

    public void setRepairLargeScreen(RepairLargeScreen repairLargeScreen) {
        this.repairLargeScreen = repairLargeScreen;
    }

    public String getHouseNumer() {
        return houseNumer;
    }

    public void setHouseNumer(String houseNumer) {
        this.houseNumer = houseNumer;
    }

    public String getLinkMan() {
        return linkMan;
    }

    public void setLinkMan(String linkMan) {
        this.linkMan = linkMan;
    }

    public String getLinkTel() {
        return linkTel;
    }

    public void setLinkTel(String linkTel) {
        this.linkTel = linkTel;
    }

    /**
     * Uses the is prefix because the field is a primitive boolean, which bean tools read as the
     * property reqPay.
     */
    public boolean isReqPay() {
        return reqPay;
    }

    public void setReqPay(boolean reqPay) {
        this.reqPay = reqPay;
    }

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public String getRemoveId() {
        return removeId;
    }

    public void setRemoveId(String removeId) {
        this.removeId = removeId;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public boolean isAddAble() {
        return addAble;
    }

    public void setAddAble(boolean addAble) {
        this.addAble = addAble;
    }

    public boolean isCustomerService() {
        return customerService;
    }

    public void setCustomerService(boolean customerService) {
        this.customerService = customerService;
    }

    public boolean isFullEdit() {
        return fullEdit;
    }

    public void setFullEdit(boolean fullEdit) {
        this.fullEdit = fullEdit;
    }

    public boolean isTextEdit() {
        return textEdit;
    }

    public void setTextEdit(boolean textEdit) {
        this.textEdit = textEdit;
    }

    public boolean isEditAble() {
        return editAble;
    }

    public void setEditAble(boolean editAble) {
        this.editAble = editAble;
    }

    public boolean isWriteOff() {
        return writeOff;
    }

    public void setWriteOff(boolean writeOff) {
        this.writeOff = writeOff;
    }

    public boolean isEnd() {
        return end;
    }

    public void setEnd(boolean end) {
        this.end = end;
    }
}
