/*
 * Collects a name, mobile number and remarks through setters. No getter exists, so code here never
 * reads these values back.
 */
package com.brirono.xbs.bean.news;

import com.brirono.xbs.bean.BaseBean;

public class SysNewsAnnualMaintenance extends BaseBean {

    private String mobile;
    private String name;
    private String remarks;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
