package com.brirono.xbs.bean;

/**
 * The newest released version of the app, as the update check reads it.
 */
public class SysAppVersion extends BaseBean {

    /**
     * versionCode is a primitive int and reads as 0 when absent, while the three string fields
     * read as null.
     */
    private int    versionCode;
    private String versionName;
    private String content;
    private String downloadUrl;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getContent() {
        return content;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
