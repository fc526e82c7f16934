/*
 * Describes a file attached to a repair execution record. It holds the file's content or path,
 * previous content and status, plus size, type, source URL, source type, description, business
 * type and group. It extends BaseBean, and each of its five constructors fills a different subset
 * of fields, leaving the rest null.
 */
package com.brirono.xbs.bean.repair;

import com.brirono.xbs.bean.BaseBean;

public class RepairExecutedAttachment extends BaseBean {

    // 后台字段
    private String fileContent;// 文件内容或路径
    /**
     * Set together with fileContent and fileStatus by the three-string constructor and the id
     * constructor.
     */
    private String oldFileContent;
    /**
     * A status string whose value is not checked here.
     */
    private String fileStatus;

    // 附件字段
    private Long fileSize;// 文件大小
    private String fileType;// 文件类型
    private String repairExecutedId;// 维修执行单号
    private String sourceFileUrl;// 源文件URL地址
    private String sourceFileType;// 源文件类型
    private String busType;// 业务类型
    private String sourceFileDesc;// 源文件描述
    private Integer busTypeGroup;// 组ID

    /**
     * Leaves every field of this class null.
     */
    public RepairExecutedAttachment() {
        super();
    }

    /**
     * Sets content, old content and status, and passes no id to BaseBean.
     */
    public RepairExecutedAttachment(String fileContent, String oldFileContent,
                                    String fileStatus) {
        super();
        this.fileContent = fileContent;
        this.oldFileContent = oldFileContent;
        this.fileStatus = fileStatus;
    }

    /**
     * Sets only the group and the content. Because the (String, String) constructor has the same
     * shape, a call whose first argument is a bare null literal is ambiguous and needs a cast to
     * compile.
     */
    public RepairExecutedAttachment(Integer busTypeGroup, String fileContent) {
        super();
        this.busTypeGroup = busTypeGroup;
        this.fileContent = fileContent;
    }

    /**
     * Does the same as the three-string constructor but also hands the id to BaseBean.
     */
    public RepairExecutedAttachment(String id, String fileContent,
                                    String oldFileContent, String fileStatus) {
        super(id);
        this.fileContent = fileContent;
        this.oldFileContent = oldFileContent;
        this.fileStatus = fileStatus;
    }

    /**
     * Sets the description and the content. A String first argument picks this constructor, so it
     * fills sourceFileDesc rather than busTypeGroup.
     */
    public RepairExecutedAttachment(String sourceFileDesc, String fileContent) {
        super();
        this.sourceFileDesc = sourceFileDesc;
        this.fileContent = fileContent;
    }

    public String getFileContent() {
        return fileContent;
    }

    public void setFileContent(String fileContent) {
        this.fileContent = fileContent;
    }

    public String getOldFileContent() {
        return oldFileContent;
    }

    public void setOldFileContent(String oldFileContent) {
        this.oldFileContent = oldFileContent;
    }

    public String getFileStatus() {
        return fileStatus;
    }

    public void setFileStatus(String fileStatus) {
        this.fileStatus = fileStatus;
    }

    /**
     * A boxed Long, so a missing size reads null rather than 0.
     */
    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getRepairExecutedId() {
        return repairExecutedId;
    }

    public void setRepairExecutedId(String repairExecutedId) {
        this.repairExecutedId = repairExecutedId;
    }

    public String getSourceFileUrl() {
        return sourceFileUrl;
    }

    public void setSourceFileUrl(String sourceFileUrl) {
        this.sourceFileUrl = sourceFileUrl;
    }

    public String getSourceFileType() {
        return sourceFileType;
    }

    public void setSourceFileType(String sourceFileType) {
        this.sourceFileType = sourceFileType;
    }

    public String getBusType() {
        return busType;
    }

    public void setBusType(String busType) {
        this.busType = busType;
    }

    public String getSourceFileDesc() {
        return sourceFileDesc;
    }

    public void setSourceFileDesc(String sourceFileDesc) {
        this.sourceFileDesc = sourceFileDesc;
    }

    /**
     * Besides its setter, only the (Integer, String) constructor fills the group.
     */
    public Integer getBusTypeGroup() {
        return busTypeGroup;
    }

    public void setBusTypeGroup(Integer busTypeGroup) {
        this.busTypeGroup = busTypeGroup;
    }

}
