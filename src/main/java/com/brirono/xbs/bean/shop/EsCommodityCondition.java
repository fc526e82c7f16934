/*
 * Models one filter option for product search: an id, a display name and a search name, with two
 * transient flags marking a heading row and a checked state. Each constructor fills a larger set
 * of fields than the one before it, and all of them leave searchName unset.
 */
package com.brirono.xbs.bean.shop;

/**
 * 商品筛选
 */

public class EsCommodityCondition {
    private String id;
    private String name;
    private String searchName;
    /**
     * transient keeps both flags out of Java serialisation, so they hold in-memory state only and
     * read as false after deserialisation.
     */
    transient boolean isHead;
    transient boolean isChecked;


    public EsCommodityCondition() {
    }

    /**
     * Sets only the name; id, searchName and both flags keep their defaults.
     */
    public EsCommodityCondition(String name) {
        this.name = name;
    }

    /**
     * Leaves isChecked false.
     */
    public EsCommodityCondition(String id, String name, boolean isHead) {
        this.id = id;
        this.name = name;
        this.isHead = isHead;
    }

    public EsCommodityCondition(String id, String name, boolean isHead, boolean isChecked) {
        this.id = id;
        this.name = name;
        this.isHead = isHead;
        this.isChecked = isChecked;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * No constructor sets searchName; it changes only through setSearchName.
     */
    public String getSearchName() {
        return searchName;
    }

    public void setSearchName(String searchName) {
        this.searchName = searchName;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isHead() {
        return isHead;
    }

    public void setHead(boolean head) {
        isHead = head;
    }
}
