/*
 * Holds an account: the login name, display name, mobile, photo, the imNo and imToken strings, the
 * current SysOrg, and links to its SysUserExtendInfo and SysUserAddress. The id constructor hands
 * the id to BaseBean, so a bare reference can be built from an id alone, while the empty
 * constructor sets nothing. allowRecruit is a boxed Boolean and may be null.
 */
package com.brirono.xbs.bean.user;

import com.brirono.xbs.bean.BaseBean;
import com.brirono.xbs.bean.address.SysUserAddress;

public class User extends BaseBean {

    private Boolean allowRecruit;
    private SysOrg currentOrg;
    private String imNo;
    private String imToken;
    private String loginName;
    private String mobile;
    private String name;
    private String photo;
    private SysUserExtendInfo userExtendInfo;
    private SysUserAddress userAddress;

    public User() {
    }

    public User(String id) {
        super(id);
    }

    public Boolean getAllowRecruit() {
        return allowRecruit;
    }

    public SysOrg getCurrentOrg() {
        return currentOrg;
    }

    public String getImNo() {
        return imNo;
    }

    public String getImToken() {
        return imToken;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public SysUserExtendInfo getUserExtendInfo() {
        return userExtendInfo;
    }

    /**
     * Stores the given object by reference, so later edits to it show through getUserExtendInfo.
     */
    public void setUserExtendInfo(SysUserExtendInfo userExtendInfo) {
        this.userExtendInfo = userExtendInfo;
    }

    public void setUserAddress(SysUserAddress userAddress) {
        this.userAddress = userAddress;
    }
}
