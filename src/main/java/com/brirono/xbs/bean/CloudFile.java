package com.brirono.xbs.bean;

/**
 * A file to upload to cloud storage: fileType (1 image, 2 voice), the local path or the image
 * bytes, the url it had before (lastUrl) and the url it got after the upload (newUrl).
 */
public class CloudFile {

    private byte[] bitmapByte;
    private int fileType;
    private String lastUrl;
    private String newUrl;
    private String path;

    public CloudFile() {
    }

    public CloudFile(int fileType, String path, String lastUrl) {
        this.fileType = fileType;
        this.path = path;
        this.lastUrl = lastUrl;
    }

    public CloudFile(int fileType, byte[] bitmapByte) {
        this.fileType = fileType;
        this.bitmapByte = bitmapByte;
    }

    public byte[] getBitmapByte() {
        return bitmapByte;
    }

    public int getFileType() {
        return fileType;
    }

    public String getLastUrl() {
        return lastUrl;
    }

    public void setLastUrl(String lastUrl) {
        this.lastUrl = lastUrl;
    }

    public String getNewUrl() {
        return newUrl;
    }

    public void setNewUrl(String newUrl) {
        this.newUrl = newUrl;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
