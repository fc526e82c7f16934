/*
 * Holds one job seeker's resume as plain fields with accessors and no logic of its own, so every
 * value comes back exactly as it was stored. It gathers in one object the applicant's User, the
 * desired and living Areas, an optional RecruitPosition and three lists of education, project and
 * work entries. Several values come as a coded number paired with a readable label, and only the
 * number side has a setter, so writing one never refreshes the other. Dates are kept as strings,
 * and nothing here parses them or checks their range.
 */
package com.brirono.xbs.bean.resume;

import com.brirono.xbs.bean.BaseBean;
import com.brirono.xbs.bean.address.Area;
import com.brirono.xbs.bean.user.User;
import java.util.List;

public class RecruitResume extends BaseBean {

    /**
     * Primitive, so it reads 0 when never given, and no setter exists in this class. Nothing here
     * derives it from bornDate, so the two can disagree.
     */
    private int age;
    private String applyJobStatusLabel;
    private String applyJobStatusNumber;
    private String bornDate;
    private String evaluation;
    private String highestSchoolingLabel;
    private String highestSchoolingNumber;
    private Area hopeCity;
    private String hopeIndustry;
    /**
     * Lower and upper bounds of the wished monthly pay. Both are boxed, so either may be null, and
     * unboxing a null into an int throws NullPointerException. The setters store values as given,
     * so nothing keeps the lower bound at or below the upper one.
     */
    private Integer hopeMonthlyPayDown;
    private Integer hopeMonthlyPayUp;
    private String hopePosition;
    private String isPrivate;
    private String joinWorkTime;
    private String latestWork;
    private Area liveCity;
    private String maritalStatusNumber;
    /**
     * A second pair of pay bounds that has getters only. It is kept apart from the hopeMonthlyPay
     * bounds, and nothing copies one pair into the other.
     */
    private Integer payDownPostion;
    private Integer payUpPostion;
    private String politicalStatusNumber;
    /**
     * The three list getters return the held reference, not a copy, so a caller that adds or
     * removes entries changes this resume. Each may be null when no list was stored.
     */
    private List<RecruitEducation> recruitEducationList;
    private List<RecruitProjectExperience> recruitProjectExperienceList;
    private List<RecruitWorkExperience> recruitWorkExperienceList;
    private String updateDate;
    private User user;
    /**
     * Boxed, so it may be null. Nothing here computes it from joinWorkTime.
     */
    private Integer workAge;
    private RecruitPosition recruitPosition;
    /**
     * Primitive, so it stays false until setSex is called.
     */
    private boolean sex;

    public int getAge() {
        return age;
    }

    public String getApplyJobStatusLabel() {
        return applyJobStatusLabel;
    }

    public String getApplyJobStatusNumber() {
        return applyJobStatusNumber;
    }

    /**
     * Replaces only the number, and applyJobStatusLabel keeps its earlier text. After this call
     * the number and the label can disagree.
     */
    public void setApplyJobStatusNumber(String applyJobStatusNumber) {
        this.applyJobStatusNumber = applyJobStatusNumber;
    }

    public String getBornDate() {
        return bornDate;
    }

    public void setBornDate(String bornDate) {
        this.bornDate = bornDate;
    }

    public String getEvaluation() {
        return evaluation;
    }

    public void setEvaluation(String evaluation) {
        this.evaluation = evaluation;
    }

    public String getHighestSchoolingLabel() {
        return highestSchoolingLabel;
    }

    public String getHighestSchoolingNumber() {
        return highestSchoolingNumber;
    }

    /**
     * Like the job status pair, this changes only the number and leaves highestSchoolingLabel as
     * it was.
     */
    public void setHighestSchoolingNumber(String highestSchoolingNumber) {
        this.highestSchoolingNumber = highestSchoolingNumber;
    }

    public Area getHopeCity() {
        return hopeCity;
    }

    public void setHopeCity(Area hopeCity) {
        this.hopeCity = hopeCity;
    }

    public String getHopeIndustry() {
        return hopeIndustry;
    }

    public void setHopeIndustry(String hopeIndustry) {
        this.hopeIndustry = hopeIndustry;
    }

    public Integer getHopeMonthlyPayDown() {
        return hopeMonthlyPayDown;
    }

    public void setHopeMonthlyPayDown(Integer hopeMonthlyPayDown) {
        this.hopeMonthlyPayDown = hopeMonthlyPayDown;
    }

    public Integer getHopeMonthlyPayUp() {
        return hopeMonthlyPayUp;
    }

    public void setHopeMonthlyPayUp(Integer hopeMonthlyPayUp) {
        this.hopeMonthlyPayUp = hopeMonthlyPayUp;
    }

    public String getHopePosition() {
        return hopePosition;
    }

    public void setHopePosition(String hopePosition) {
        this.hopePosition = hopePosition;
    }

    public String getIsPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(String isPrivate) {
        this.isPrivate = isPrivate;
    }

    public String getJoinWorkTime() {
        return joinWorkTime;
    }

    public void setJoinWorkTime(String joinWorkTime) {
        this.joinWorkTime = joinWorkTime;
    }

    public String getLatestWork() {
        return latestWork;
    }

    public Area getLiveCity() {
        return liveCity;
    }

    public void setLiveCity(Area liveCity) {
        this.liveCity = liveCity;
    }

    public String getMaritalStatusNumber() {
        return maritalStatusNumber;
    }

    public void setMaritalStatusNumber(String maritalStatusNumber) {
        this.maritalStatusNumber = maritalStatusNumber;
    }

    public Integer getPayDownPostion() {
        return payDownPostion;
    }

    public Integer getPayUpPostion() {
        return payUpPostion;
    }

    public String getPoliticalStatusNumber() {
        return politicalStatusNumber;
    }

    public void setPoliticalStatusNumber(String politicalStatusNumber) {
        this.politicalStatusNumber = politicalStatusNumber;
    }

    public List<RecruitEducation> getRecruitEducationList() {
        return recruitEducationList;
    }

    public List<RecruitProjectExperience> getRecruitProjectExperienceList() {
        return recruitProjectExperienceList;
    }

    public List<RecruitWorkExperience> getRecruitWorkExperienceList() {
        return recruitWorkExperienceList;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Integer getWorkAge() {
        return workAge;
    }

    public void setRecruitPosition(RecruitPosition recruitPosition) {
        this.recruitPosition = recruitPosition;
    }

    public void setSex(boolean sex) {
        this.sex = sex;
    }
}
