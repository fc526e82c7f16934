/*
 * Bundles a document's publish details (DocumentPublishInfo) with its read details and a status
 * string into one response object. All three start null and are filled through setters.
 */
package com.brirono.xbs.bean.doc;

public class ReadDocResponse {
    private DocumentPublishInfo publishInfo;
    private ReadDocumentResponse readInfo;
    /**
     * Status is free text, and nothing here checks its value against a fixed set.
     */
    private String status;
    public DocumentPublishInfo getPublishInfo() {
        return publishInfo;
    }
    public void setPublishInfo(DocumentPublishInfo publishInfo) {
        this.publishInfo = publishInfo;
    }
    public ReadDocumentResponse getReadInfo() {
        return readInfo;
    }
    public void setReadInfo(ReadDocumentResponse readInfo) {
        this.readInfo = readInfo;
    }
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }

}
