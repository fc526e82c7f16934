/*
 * Holds a document's publishing details, namely its page count, its size in bytes and a cover
 * image URL. Each is a boxed value that stays null until its setter is called.
 */
package com.brirono.xbs.bean.doc;

public class DocumentPublishInfo {
    private Integer pageCount;
    /**
     * As an Integer this size tops out at 2147483647 bytes, about 2 GB, and null means the size
     * was never set.
     */
    private Integer sizeInBytes;
    private String coverUrl;
    public Integer getPageCount() {
        return pageCount;
    }
    public void setPageCount(Integer pageCount) {
        this.pageCount = pageCount;
    }
    public Integer getSizeInBytes() {
        return sizeInBytes;
    }
    public void setSizeInBytes(Integer sizeInBytes) {
        this.sizeInBytes = sizeInBytes;
    }
    public String getCoverUrl() {
        return coverUrl;
    }
    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }
}
