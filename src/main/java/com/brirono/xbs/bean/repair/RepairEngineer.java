/*
 * Holds a repair engineer's profile: identity and rating fields, service areas and service items
 * kept as paired id and name strings, franchise and verification state, and the linked User,
 * verifier and SysOrg records. It also holds two pairs of coordinates, a distance and an update
 * time. It extends BaseBean, and its id constructor hands the id to BaseBean. Fields are strings
 * or boxed numbers that stay null until set, and getters return exactly what the setters stored.
 */
package com.brirono.xbs.bean.repair;

import com.brirono.xbs.bean.BaseBean;
import com.brirono.xbs.bean.user.SysOrg;
import com.brirono.xbs.bean.user.User;

public class RepairEngineer extends BaseBean {
    /**
     * Search text carried with the profile. This class only stores and returns it.
     */
    private String engSearch;
    // 身份证号
    private String identityCard;
    // 累计接单
    private Long acceptOrders;
    // 星级
    private String starLevel;
    // 服务区域ID
    private String areaIds;
    // 加盟区域
    private String franchiserAreaIds;
    // 维修区域名字
    private String areaNames;
    // 服务项目ID
    private String repairServiceItemIds;
    // 服务项目名字
    private String repairServiceItemNames;
    // 服务网点
    private String franchiserService;
    // 申请加盟时间
    private String inDate;
    // 审核
    private String verifyStatus;
    /**
     * A remark that accompanies verifyStatus. Both are plain strings whose values are not checked
     * here.
     */
    private String verifySuggestion;

    /**
     * A status code kept apart from verifyStatus, and nothing here ties the two together.
     */
    private String engineerStatusCode;
    //个人专业技能
    private RepairEngineerSkill repairEngineerSkill;
    //所提供的服务
    private RepairEngineerServiceArea repairEngineerServiceArea;

    /**
     * Held as a string, so its format is whatever the setter receives.
     */
    private String workingDate;

    // 用于存放用户个人信息
    private User user;

    // 审核人
    private User verifyMaster;

    // 所属网点
    private SysOrg org;

    /**
     * Coordinates are boxed Doubles, so an unset position reads null rather than 0.0, which would
     * be a real point.
     */
    private Double traceLatitudes;// 维修工维修时的坐标
    private Double traceLongitudes;// 维修工维修时的坐标
    private Double targetLon;// 上传自己的经纬度
    private Double targetLat;// 上传自己的经纬度
    /**
     * A whole-number Long. No code here computes it from the coordinates.
     */
    private Long distance;// 距离

    /**
     * The update time is a string, and nothing here refreshes it when targetLon or targetLat
     * change.
     */
    private String updLonlatTime;


    /**
     * Leaves every field of this class null, ready for filling through setters.
     */
    public RepairEngineer() {
        super();
    }

    /**
     * Passes the id to BaseBean, while the engineer's own fields stay null.
     */
    public RepairEngineer(String id) {
        super(id);
    }

    /**
     * Takes latitude first and longitude second. For example, new RepairEngineer(10.0, 20.0) sets
     * traceLatitudes to 10.0 and traceLongitudes to 20.0. Passing them in longitude-latitude order
     * swaps the point with no error.
     */
    public RepairEngineer(Double traceLatitudes, Double traceLongitudes) {
        super();
        this.traceLatitudes = traceLatitudes;
        this.traceLongitudes = traceLongitudes;
    }

    public String getEngSearch() {
        return engSearch;
    }

    public void setEngSearch(String engSearch) {
        this.engSearch = engSearch;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * A boxed Long, so an engineer with no recorded count reads null rather than 0.
     */
    public Long getAcceptOrders() {
        return acceptOrders;
    }

    public void setAcceptOrders(Long acceptOrders) {
        this.acceptOrders = acceptOrders;
    }

    public String getIdentityCard() {
        return identityCard;
    }

    public void setIdentityCard(String identityCard) {
        this.identityCard = identityCard;
    }

    /**
     * The star level is text, not a number, so it compares as a string: "10" sorts before "9".
     */
    public String getStarLevel() {
        return starLevel;
    }

    public void setStarLevel(String starLevel) {
        this.starLevel = starLevel;
    }

    /**
     * The SysOrg the engineer belongs to, or null when unset.
     */
    public SysOrg getOrg() {
        return org;
    }

    public void setOrg(SysOrg org) {
        this.org = org;
    }

    /**
     * Ids and names are separate strings. Updating areaIds does not touch areaNames, so callers
     * set both.
     */
    public String getAreaIds() {
        return areaIds;
    }

    public void setAreaIds(String areaIds) {
        this.areaIds = areaIds;
    }

    public String getFranchiserAreaIds() {
        return franchiserAreaIds;
    }

    /**
     * Kept apart from areaIds, and neither value is derived from the other.
     */
    public void setFranchiserAreaIds(String franchiserAreaIds) {
        this.franchiserAreaIds = franchiserAreaIds;
    }

    public String getAreaNames() {
        return areaNames;
    }

    public void setAreaNames(String areaNames) {
        this.areaNames = areaNames;
    }

    /**
     * Pairs with repairServiceItemNames the same way areaIds pairs with areaNames. The two are set
     * separately and not kept in step here.
     */
    public String getRepairServiceItemIds() {
        return repairServiceItemIds;
    }

    public void setRepairServiceItemIds(String repairServiceItemIds) {
        this.repairServiceItemIds = repairServiceItemIds;
    }

    public String getRepairServiceItemNames() {
        return repairServiceItemNames;
    }

    public void setRepairServiceItemNames(String repairServiceItemNames) {
        this.repairServiceItemNames = repairServiceItemNames;
    }

    public String getFranchiserService() {
        return franchiserService;
    }

    public void setFranchiserService(String franchiserService) {
        this.franchiserService = franchiserService;
    }

    public String getWorkingDate() {
        return workingDate;
    }

    public void setWorkingDate(String workingDate) {
        this.workingDate = workingDate;
    }

    public String getVerifyStatus() {
        return verifyStatus;
    }

    public void setVerifyStatus(String verifyStatus) {
        this.verifyStatus = verifyStatus;
    }

    public String getVerifySuggestion() {
        return verifySuggestion;
    }

    public void setVerifySuggestion(String verifySuggestion) {
        this.verifySuggestion = verifySuggestion;
    }

    /**
     * The reviewing user, a second User reference distinct from the engineer's own user.
     */
    public User getVerifyMaster() {
        return verifyMaster;
    }

    public void setVerifyMaster(User verifyMaster) {
        this.verifyMaster = verifyMaster;
    }

    /**
     * Getters follow a different order from the fields, but each returns its own field:
     * traceLongitudes here, traceLatitudes below.
     */
    public Double getTraceLongitudes() {
        return traceLongitudes;
    }

    public void setTraceLongitudes(Double traceLongitudes) {
        this.traceLongitudes = traceLongitudes;
    }

    public Double getTraceLatitudes() {
        return traceLatitudes;
    }

    public void setTraceLatitudes(Double traceLatitudes) {
        this.traceLatitudes = traceLatitudes;
    }

    public String getUpdLonlatTime() {
        return updLonlatTime;
    }

    public void setUpdLonlatTime(String updLonlatTime) {
        this.updLonlatTime = updLonlatTime;
    }

    public String getEngineerStatusCode() {
        return engineerStatusCode;
    }

    public void setEngineerStatusCode(String engineerStatusCode) {
        this.engineerStatusCode = engineerStatusCode;
    }

    public String getInDate() {
        return inDate;
    }

    public void setInDate(String inDate) {
        this.inDate = inDate;
    }

    /**
     * Holds a single RepairEngineerSkill object, not a list.
     */
    public RepairEngineerSkill getRepairEngineerSkill() {
        return repairEngineerSkill;
    }

    public void setRepairEngineerSkill(RepairEngineerSkill repairEngineerSkill) {
        this.repairEngineerSkill = repairEngineerSkill;
    }

    public RepairEngineerServiceArea getRepairEngineerServiceArea() {
        return repairEngineerServiceArea;
    }

    public void setRepairEngineerServiceArea(
            RepairEngineerServiceArea repairEngineerServiceArea) {
        this.repairEngineerServiceArea = repairEngineerServiceArea;
    }

    /**
     * targetLon and targetLat are separate from the trace coordinates, and setting one pair leaves
     * the other unchanged.
     */
    public Double getTargetLon() {
        return targetLon;
    }

    public void setTargetLon(Double targetLon) {
        this.targetLon = targetLon;
    }

    public Double getTargetLat() {
        return targetLat;
    }

    public void setTargetLat(Double targetLat) {
        this.targetLat = targetLat;
    }

    /**
     * Returns the distance exactly as stored, or null if it was never set.
     */
    public Long getDistance() {
        return distance;
    }

    public void setDistance(Long distance) {
        this.distance = distance;
    }

}
