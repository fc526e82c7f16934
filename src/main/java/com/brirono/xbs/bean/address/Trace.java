/*
 * Carries one logistics tracking entry: the accept time, the accept station and a remark, all held
 * as unparsed strings.
 */
package com.brirono.xbs.bean.address;

/**
 * 物流详情
 */
public class Trace {
    /**
     * The fields start with capitals while the accessors use camel case. Field-based and
     * getter-based reflection therefore see different names, for example AcceptTime versus
     * acceptTime.
     */
    private String AcceptTime;
    private String AcceptStation;
    private String Remark;

    public String getAcceptTime() {
        return AcceptTime;
    }

    public void setAcceptTime(String acceptTime) {
        AcceptTime = acceptTime;
    }

    public String getAcceptStation() {
        return AcceptStation;
    }

    public void setAcceptStation(String acceptStation) {
        AcceptStation = acceptStation;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }
}
