/*
 * Describes one job opening: name, requirements, responsibilities, head count, city, schooling,
 * work type and years, pay range, and the company and organisation behind it. Coded choices follow
 * one pattern: each Number field is read and written, while its Label partner is only read.
 * Writing a number therefore never updates its label. Pay appears twice, as monthlyPayDown and
 * monthlyPayUp with setters, and as payDownPostion and payUpPostion with only getters.
 */
package com.brirono.xbs.bean.resume;

import com.brirono.xbs.bean.BaseBean;
import com.brirono.xbs.bean.address.Area;
import com.brirono.xbs.bean.user.SysOfficeExtendInfo;
import com.brirono.xbs.bean.user.SysOrg;

public class RecruitPosition extends BaseBean {

    /**
     * The head count is a string, so nothing here checks that it is a number.
     */
    private String advertisePersonCount;
    /**
     * The city is an Area; new Area(id) fills in just the id when only a reference is needed.
     */
    private Area city;
    private String lowestSchoolingLabel;
    private String lowestSchoolingNumber;
    /**
     * The monthly pay bounds are boxed Integers and may be null. Nothing here checks that the
     * lower bound does not exceed the upper one.
     */
    private Integer monthlyPayDown;
    private Integer monthlyPayUp;
    private SysOrg org;
    /**
     * These read-only pay values are separate fields from the monthly ones, so setting
     * monthlyPayDown does not change what getPayDownPostion returns.
     */
    private Integer payDownPostion;
    private Integer payUpPostion;
    private String positionName;
    private String positionRequirements;
    private String positionResponsibility;
    /**
     * recruitCompany has only a getter, so it holds only what is filled in from outside the class;
     * the company is never set through this class.
     */
    private RecruitCompany recruitCompany;
    /**
     * Office details come from a SysOfficeExtendInfo that this class stores by reference.
     */
    private SysOfficeExtendInfo sysOfficeExtendInfo;
    private String workTypeLabel;
    private String workTypeNumber;
    private String workYearsLabel;
    private String workYearsNumber;

    public String getAdvertisePersonCount() {
        return advertisePersonCount;
    }

    public void setAdvertisePersonCount(String advertisePersonCount) {
        this.advertisePersonCount = advertisePersonCount;
    }

    public Area getCity() {
        return city;
    }

    public void setCity(Area city) {
        this.city = city;
    }

    public String getLowestSchoolingLabel() {
        return lowestSchoolingLabel;
    }

    public String getLowestSchoolingNumber() {
        return lowestSchoolingNumber;
    }

    public void setLowestSchoolingNumber(String lowestSchoolingNumber) {
        this.lowestSchoolingNumber = lowestSchoolingNumber;
    }

    public Integer getMonthlyPayDown() {
        return monthlyPayDown;
    }

    public void setMonthlyPayDown(Integer monthlyPayDown) {
        this.monthlyPayDown = monthlyPayDown;
    }

    public Integer getMonthlyPayUp() {
        return monthlyPayUp;
    }

    public void setMonthlyPayUp(Integer monthlyPayUp) {
        this.monthlyPayUp = monthlyPayUp;
    }

    public SysOrg getOrg() {
        return org;
    }

    public void setOrg(SysOrg org) {
        this.org = org;
    }

    public Integer getPayDownPostion() {
        return payDownPostion;
    }

    public Integer getPayUpPostion() {
        return payUpPostion;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public String getPositionRequirements() {
        return positionRequirements;
    }

    public void setPositionRequirements(String positionRequirements) {
        this.positionRequirements = positionRequirements;
    }

    public String getPositionResponsibility() {
        return positionResponsibility;
    }

    public void setPositionResponsibility(String positionResponsibility) {
        this.positionResponsibility = positionResponsibility;
    }

    public RecruitCompany getRecruitCompany() {
        return recruitCompany;
    }

    public SysOfficeExtendInfo getSysOfficeExtendInfo() {
        return sysOfficeExtendInfo;
    }

    public void setSysOfficeExtendInfo(SysOfficeExtendInfo sysOfficeExtendInfo) {
        this.sysOfficeExtendInfo = sysOfficeExtendInfo;
    }

    public String getWorkTypeLabel() {
        return workTypeLabel;
    }

    public String getWorkTypeNumber() {
        return workTypeNumber;
    }

    public void setWorkTypeNumber(String workTypeNumber) {
        this.workTypeNumber = workTypeNumber;
    }

    public String getWorkYearsLabel() {
        return workYearsLabel;
    }

    public String getWorkYearsNumber() {
        return workYearsNumber;
    }

    public void setWorkYearsNumber(String workYearsNumber) {
        this.workYearsNumber = workYearsNumber;
    }
}
