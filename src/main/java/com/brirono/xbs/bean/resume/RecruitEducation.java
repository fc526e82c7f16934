/*
 * One education entry of a resume: school, profession, experience text, start and end years, and
 * schooling level.
 */
package com.brirono.xbs.bean.resume;

import com.brirono.xbs.bean.BaseBean;

public class RecruitEducation extends BaseBean {

    /**
     * endYear and startYear are strings that are set separately. Nothing here orders them, and
     * yearSectionLabel is not derived from them.
     */
    private String endYear;
    private String professionName;
    private String schoolExperience;
    private String schoolName;
    /**
     * schoolingLabel is only read, while schoolingNumber is both read and written. Setting the
     * number therefore leaves the returned label unchanged.
     */
    private String schoolingLabel;
    private String schoolingNumber;
    private String startYear;
    /**
     * yearSectionLabel has no setter, so it holds only what is filled in from outside the class.
     */
    private String yearSectionLabel;

    public String getEndYear() {
        return endYear;
    }

    public void setEndYear(String endYear) {
        this.endYear = endYear;
    }

    public String getProfessionName() {
        return professionName;
    }

    public void setProfessionName(String professionName) {
        this.professionName = professionName;
    }

    public String getSchoolExperience() {
        return schoolExperience;
    }

    public void setSchoolExperience(String schoolExperience) {
        this.schoolExperience = schoolExperience;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getSchoolingLabel() {
        return schoolingLabel;
    }

    public String getSchoolingNumber() {
        return schoolingNumber;
    }

    public void setSchoolingNumber(String schoolingNumber) {
        this.schoolingNumber = schoolingNumber;
    }

    public String getStartYear() {
        return startYear;
    }

    public void setStartYear(String startYear) {
        this.startYear = startYear;
    }

    public String getYearSectionLabel() {
        return yearSectionLabel;
    }
}
