/*
 * A comment on a news item, holding its text, creation date and author.
 */
package com.brirono.xbs.bean.news;

import com.brirono.xbs.bean.BaseBean;
import com.brirono.xbs.bean.user.User;

public class SysNewsComment extends BaseBean {

    private String createDate;
    private String text;
    private User user;
    private SysNews sysNews;

    public String getCreateDate() {
        return createDate;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public User getUser() {
        return user;
    }

    /**
     * Links the comment to its news item. Only this link and the text can be set, so a new comment
     * is built from these two values.
     */
    public void setSysNews(SysNews sysNews) {
        this.sysNews = sysNews;
    }
}
