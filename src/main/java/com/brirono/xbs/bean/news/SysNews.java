/*
 * One news item for a list: title, title image, two time strings, read and comment counts, and a
 * reference type and id.
 */
package com.brirono.xbs.bean.news;

import com.brirono.xbs.bean.BaseBean;

public class SysNews extends BaseBean {

    /**
     * The counts are boxed Integers and may be null, so check them before unboxing them for
     * arithmetic.
     */
    private Integer commentNum;
    private String listTime;
    private String newsTitle;
    /**
     * listTime and noYearTime are stored separately as strings; nothing here derives one from the
     * other.
     */
    private String noYearTime;
    private Integer readNum;
    private String refId;
    private String refType;
    private String titleImg;

    public Integer getCommentNum() {
        return commentNum;
    }

    public String getListTime() {
        return listTime;
    }

    public String getNewsTitle() {
        return newsTitle;
    }

    public String getNoYearTime() {
        return noYearTime;
    }

    public Integer getReadNum() {
        return readNum;
    }

    public String getRefId() {
        return refId;
    }

    public String getRefType() {
        return refType;
    }

    public String getTitleImg() {
        return titleImg;
    }
}
