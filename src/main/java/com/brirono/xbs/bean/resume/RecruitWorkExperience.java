/*
 * Holds one employment entry of a resume as text fields, each read and written through a matching
 * accessor with no checks. Start and end dates are plain strings, so neither format nor order is
 * enforced. An end date earlier than the start is stored as given.
 */
package com.brirono.xbs.bean.resume;

import com.brirono.xbs.bean.BaseBean;

public class RecruitWorkExperience extends BaseBean {

    private String companyIndustry;
    private String companyName;
    private String deptName;
    private String endDate;
    /**
     * The field name itself begins with get, so its accessors are getGetAchievement and
     * setGetAchievement. JavaBeans introspection therefore sees a property named getAchievement,
     * and any mapping by property name must use that name.
     */
    private String getAchievement;
    private String positionName;
    private String startDate;
    private String workContent;

    public String getCompanyIndustry() {
        return companyIndustry;
    }

    public void setCompanyIndustry(String companyIndustry) {
        this.companyIndustry = companyIndustry;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getGetAchievement() {
        return getAchievement;
    }

    public void setGetAchievement(String getAchievement) {
        this.getAchievement = getAchievement;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getWorkContent() {
        return workContent;
    }

    public void setWorkContent(String workContent) {
        this.workContent = workContent;
    }
}
