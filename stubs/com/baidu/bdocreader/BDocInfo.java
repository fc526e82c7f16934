// Stand-in for Baidu document reader's BDocInfo: which document to open (host, id, type, read
// token), the start page and how many pages may be shown; title, local dir and page count only
// matter to a real renderer.
package com.baidu.bdocreader;

public class BDocInfo {
    final String host, docId, docType, token;
    int startPage = 1;

    public BDocInfo(String host, String docId, String docType, String token) {
        this.host = host;
        this.docId = docId;
        this.docType = docType;
        this.token = token;
    }

    public BDocInfo setStartPage(int startPage) { this.startPage = startPage; return this; }
    /**
     * These three setters drop their argument, while Baidu's BDocInfo keeps it for rendering.
     */
    public BDocInfo setLocalFileDir(String dir) { return this; }
    public BDocInfo setTotalPage(int totalPage) { return this; }
    public BDocInfo setDocTitle(String title) { return this; }
    /** Pages the reader may show (all when not limited). */
    int previewPages;

    public void enablePagePreview(int pages) { previewPages = pages; }
}
