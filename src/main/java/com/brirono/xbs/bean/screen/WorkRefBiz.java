/*
 * Adds only an organisation id to BaseBean, held in a plain field; WorkParticipant points to one
 * of these through its workRefBiz field.
 */
package com.brirono.xbs.bean.screen;

import com.brirono.xbs.bean.BaseBean;

/**
 * 公共的关联表
 */

public class WorkRefBiz extends BaseBean {
    private String sysOrgId;

    public String getSysOrgId() {
        return sysOrgId;
    }

    public void setSysOrgId(String sysOrgId) {
        this.sysOrgId = sysOrgId;
    }
}
