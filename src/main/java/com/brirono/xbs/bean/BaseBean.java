package com.brirono.xbs.bean;

import java.io.Serializable;

/**
 * Parent of the server beans: the record id and whether the record is new (not yet saved).
 */
public class BaseBean implements Serializable {

    private String id;
    private boolean newRecord;

    public BaseBean() {
    }

    public BaseBean(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean getNewRecord() {
        return newRecord;
    }

    public void setNewRecord(boolean newRecord) {
        this.newRecord = newRecord;
    }
}
