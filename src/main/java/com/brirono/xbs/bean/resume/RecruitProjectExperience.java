/*
 * One project entry of a resume: name, role, description, achievement, url, and a start and end
 * date.
 */
package com.brirono.xbs.bean.resume;

import com.brirono.xbs.bean.BaseBean;

public class RecruitProjectExperience extends BaseBean {

    /**
     * endDate and startDate are plain strings that are set one by one. No ordering or format check
     * happens here.
     */
    private String endDate;
    private String projectAchieve;
    private String projectDescription;
    private String projectName;
    private String projectRole;
    /**
     * projectUrl is stored exactly as given, with no validation.
     */
    private String projectUrl;
    private String startDate;
    /**
     * timeSectionLabel has only a getter, so it is not rebuilt when the dates change through their
     * setters.
     */
    private String timeSectionLabel;

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getProjectAchieve() {
        return projectAchieve;
    }

    public void setProjectAchieve(String projectAchieve) {
        this.projectAchieve = projectAchieve;
    }

    public String getProjectDescription() {
        return projectDescription;
    }

    public void setProjectDescription(String projectDescription) {
        this.projectDescription = projectDescription;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getProjectRole() {
        return projectRole;
    }

    public void setProjectRole(String projectRole) {
        this.projectRole = projectRole;
    }

    public String getProjectUrl() {
        return projectUrl;
    }

    public void setProjectUrl(String projectUrl) {
        this.projectUrl = projectUrl;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getTimeSectionLabel() {
        return timeSectionLabel;
    }
}
