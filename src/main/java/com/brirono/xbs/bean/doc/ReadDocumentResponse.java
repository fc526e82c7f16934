/*
 * Groups a document id with a host and a token, all read-only here. It does not extend BaseBean.
 */
package com.brirono.xbs.bean.doc;

public class ReadDocumentResponse {

    private String docId;
    private String host;
    private String token;

    public String getDocId() {
        return docId;
    }

    public String getHost() {
        return host;
    }

    public String getToken() {
        return token;
    }
}
