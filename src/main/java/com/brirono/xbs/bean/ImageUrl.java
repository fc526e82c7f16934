/*
 * Pairs a url with an id. It does not extend BaseBean, so it carries only these two fields.
 */
package com.brirono.xbs.bean;

public class ImageUrl {

    private String urlId;
    private String url;

    public String getUrlId() {
        return urlId;
    }

    public void setUrlId(String urlId) {
        this.urlId = urlId;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
