/*
 * A library entry with a title, content, time, page number and url.
 */
package com.brirono.xbs.bean.doc;

import com.brirono.xbs.bean.BaseBean;

public class LibraryShit extends BaseBean {

    private String content;
    /**
     * page is a primitive int, so it reads as 0 when it is not set.
     */
    private int page;
    private String time;
    private String title;
    private String url;

    public LibraryShit() {
    }

    /**
     * Fills every field at once. The parameter order (id, title, content, time, page, url) differs
     * from the field order, so match arguments by name, not position.
     */
    public LibraryShit(String id, String title, String content, String time, int page, String url) {
        super(id);
        this.title = title;
        this.content = content;
        this.time = time;
        this.page = page;
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public int getPage() {
        return page;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
