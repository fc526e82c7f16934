/*
 * Pairs a branch office (Office) with a region (Area) on top of the common BaseBean fields. Both
 * references start null and change only through the setters.
 */
package com.brirono.xbs.bean.address;

import com.brirono.xbs.bean.BaseBean;
import com.brirono.xbs.bean.user.Office;

public class OfficeArea extends BaseBean{

    private Office office;//分公司
    private Area sysArea;//地区

    public Office getOffice() {
        return office;
    }
    public void setOffice(Office office) {
        this.office = office;
    }
    public Area getSysArea() {
        return sysArea;
    }
    public void setSysArea(Area sysArea) {
        this.sysArea = sysArea;
    }

}
