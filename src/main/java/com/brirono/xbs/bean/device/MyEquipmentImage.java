/*
 * Describes one picture of a device with the same fields and constructors as the blueprint bean:
 * size, type codes, equipment id, display URL, status, and new and old server file references. The
 * two classes are separate, so a change to one is not reflected in the other.
 */
package com.brirono.xbs.bean.device;

import com.brirono.xbs.bean.BaseBean;

/**
 * @类说明: 我的设备图片Bean
 */
public class MyEquipmentImage extends BaseBean {
    private Long fileSize; // 文件大小
    private String fileType; // 文件类型
    /**
     * An Integer code kept apart from the string fileType, even though both comments call it file
     * type.
     */
    private Integer imageType; // 文件类型
    private String equipmentId; // 设备id
    private String imageUrl; // 图片路径
    private String fileStatus; // 单个图片状态
    /**
     * Holds the server file id, while imageUrl keeps the path used for display.
     */
    private String fileContent; // 图片服务器路径（文件ID）
    private String oldFileContent; // 旧图片路径


    public MyEquipmentImage() {
        super();
    }

    public MyEquipmentImage(String id) {
        super(id);
    }

    public MyEquipmentImage(String id, String fileStatus) {
        super(id);
        this.fileStatus = fileStatus;
    }

    /**
     * Pairs the new file reference with the one it replaces and a status, without naming any
     * record id.
     */
    public MyEquipmentImage(String fileContent, String oldFileContent, String fileStatus) {
        super();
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

    public Integer getImageType() {
        return imageType;
    }

    public void setImageType(Integer imageType) {
        this.imageType = imageType;
    }

    public String getEquipmentId() {
        return equipmentId;
    }

    public void setEquipmentId(String equipmentId) {
        this.equipmentId = equipmentId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
