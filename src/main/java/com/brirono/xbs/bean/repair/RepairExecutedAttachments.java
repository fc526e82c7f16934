/*
 * Groups the attachments of one executed repair into twelve separate lists of
 * RepairExecutedAttachment, one list per document or drawing category, so each category can be
 * read or replaced on its own. The class holds no logic. Each getter returns the stored list
 * reference and each setter replaces it, so the caller and this object share the same list and
 * changes made through either are seen by both. Every list is null until its setter runs, so
 * readers must handle null as well as an empty list.
 */
package com.brirono.xbs.bean.repair;

import java.util.List;

/**
 * Declares no constructor, so only the implicit no-argument one exists and an instance starts with
 * all twelve lists null.
 */
public class RepairExecutedAttachments {


    /**
     * Nothing in this class creates an empty list for this field or any other, so a category with
     * no attachments may arrive as null or as an empty list depending on the caller.
     */
    private List<RepairExecutedAttachment> noticeBooks;  //告知书

    private List<RepairExecutedAttachment> surveySheets; //初步勘察单

    private List<RepairExecutedAttachment> bluePapers;//蓝图

    private List<RepairExecutedAttachment> blackPapers;//黑图

    private List<RepairExecutedAttachment> lines; //线路

    /**
     * All three drawing kinds share this one list, and nothing here records which kind each
     * element is.
     */
    private List<RepairExecutedAttachment> patchworks ; // 仰视图、大接缝图、温区图

    private List<RepairExecutedAttachment> stands; //站台

    private List<RepairExecutedAttachment> installConfirms; //安装确认单

    private List<RepairExecutedAttachment> riskInstructions; //风险告知书

    private List<RepairExecutedAttachment> serviceBills; //服务单

    private List<RepairExecutedAttachment> standInfos; //站台信息

    private List<RepairExecutedAttachment> faultBoxs; //故障箱


    /**
     * Returns null if setNoticeBooks was never called. The same holds for every getter below.
     */
    public List<RepairExecutedAttachment> getNoticeBooks() {
        return noticeBooks;
    }

    /**
     * Stores the given reference without copying it, so later changes to the caller's list show up
     * here too.
     */
    public void setNoticeBooks(List<RepairExecutedAttachment> noticeBooks) {
        this.noticeBooks = noticeBooks;
    }

    public List<RepairExecutedAttachment> getSurveySheets() {
        return surveySheets;
    }

    public void setSurveySheets(List<RepairExecutedAttachment> surveySheets) {
        this.surveySheets = surveySheets;
    }

    public List<RepairExecutedAttachment> getBluePapers() {
        return bluePapers;
    }

    public void setBluePapers(List<RepairExecutedAttachment> bluePapers) {
        this.bluePapers = bluePapers;
    }

    public List<RepairExecutedAttachment> getBlackPapers() {
        return blackPapers;
    }

    public void setBlackPapers(List<RepairExecutedAttachment> blackPapers) {
        this.blackPapers = blackPapers;
    }


    public List<RepairExecutedAttachment> getLines() {
        return lines;
    }

    public void setLines(List<RepairExecutedAttachment> lines) {
        this.lines = lines;
    }

    public List<RepairExecutedAttachment> getPatchworks() {
        return patchworks;
    }

    public void setPatchworks(List<RepairExecutedAttachment> patchworks) {
        this.patchworks = patchworks;
    }

    public List<RepairExecutedAttachment> getStands() {
        return stands;
    }

    public void setStands(List<RepairExecutedAttachment> stands) {
        this.stands = stands;
    }

    public List<RepairExecutedAttachment> getInstallConfirms() {
        return installConfirms;
    }

    public void setInstallConfirms(List<RepairExecutedAttachment> installConfirms) {
        this.installConfirms = installConfirms;
    }

    public List<RepairExecutedAttachment> getRiskInstructions() {
        return riskInstructions;
    }

    public void setRiskInstructions(List<RepairExecutedAttachment> riskInstructions) {
        this.riskInstructions = riskInstructions;
    }

    public List<RepairExecutedAttachment> getServiceBills() {
        return serviceBills;
    }

    public void setServiceBills(List<RepairExecutedAttachment> serviceBills) {
        this.serviceBills = serviceBills;
    }

    public List<RepairExecutedAttachment> getStandInfos() {
        return standInfos;
    }

    public void setStandInfos(List<RepairExecutedAttachment> standInfos) {
        this.standInfos = standInfos;
    }

    /**
     * The field and accessor names use the spelling faultBoxs, and callers must use these exact
     * names.
     */
    public List<RepairExecutedAttachment> getFaultBoxs() {
        return faultBoxs;
    }

    /**
     * Passing null clears the category, and the getter then returns null.
     */
    public void setFaultBoxs(List<RepairExecutedAttachment> faultBoxs) {
        this.faultBoxs = faultBoxs;
    }
}
