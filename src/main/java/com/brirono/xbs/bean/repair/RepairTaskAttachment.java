/*
 * Holds one file attached to a repair task bill: the owning task ID, the stored file's URL, type
 * and size, and three transient values used while a file is sent or changed. The two argument
 * constructors fill only those transient values (fileContent, oldFileContent and fileStatus). Task
 * ID, URL, source type, file type and size therefore stay null until their setters are called.
 */
package com.brirono.xbs.bean.repair;

import com.brirono.xbs.bean.BaseBean;

/**
 * 类描述: 工单委派附件domain
 */
public class RepairTaskAttachment extends BaseBean {
    private String repairTaskId;    //报修单ID
    private String sourceFileType;  //原始附件类型(5:维修报单知道,4:应急报铜钢图片,3:应急语音,2:执行图片,1:执行语音)
    private String sourceFileUrl;   //原始附件地址
    /**
     * Boxed Long in bytes, so an empty file (0) and an unknown size (null) stay distinct.
     */
    private Long fileSize;          //附件大小(单位:字节)
    private String fileType;        //文件类型(1:图片 ,2:视屏)(详尽类型如:jpg,mp3)

    // 文件内容值(仅供前台使用,不参与持久化)(Base64格式)
    private String fileContent;
    private String oldFileContent;      // 文件内容值(仅供前台使用,不参与持久化)
    /**
     * Kept apart from the two content strings, so code handling the record can tell how the file
     * changed; the allowed values are not defined in this class.
     */
    private String fileStatus;          // 文件变更状态(仅供后台使用,不参与持久化)

    public RepairTaskAttachment() {
    }

    /**
     * Calls the no-argument BaseBean constructor, so no id is passed in and the object holds only
     * the transient file values.
     */
    public RepairTaskAttachment(String fileContent, String oldFileContent, String fileStatus) {
        super();
        this.fileContent = fileContent;
        this.oldFileContent = oldFileContent;
        this.fileStatus = fileStatus;
    }

    /**
     * Same as the three-argument form, but the id goes to BaseBean, so the object carries a known
     * id alongside the transient file values.
     */
    public RepairTaskAttachment(String id, String fileContent, String oldFileContent, String fileStatus) {
        super(id);
        this.fileContent = fileContent;
        this.oldFileContent = oldFileContent;
        this.fileStatus = fileStatus;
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

    public String getRepairTaskId() {
        return repairTaskId;
    }

    public void setRepairTaskId(String repairTaskId) {
        this.repairTaskId = repairTaskId;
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
}
