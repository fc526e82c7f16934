/*
 * Holds four file references for verification as SysFileMeta: a business licence and three id card
 * images. It also holds an approval state and an organisation. The image fields and org have both
 * getters and setters. isApproval and notApproval have only getters, so they hold only what is
 * filled in from outside the class.
 */
package com.brirono.xbs.bean.resume;

import com.brirono.xbs.bean.BaseBean;
import com.brirono.xbs.bean.SysFileMeta;
import com.brirono.xbs.bean.user.SysOrg;

public class RecruitAuthentication extends BaseBean {

    private SysFileMeta businessLicencePath;
    private SysFileMeta handIdCardReversePath;
    private SysFileMeta idCardFrontPath;
    private SysFileMeta idCardReversePath;
    /**
     * isApproval and notApproval are both strings, and nothing here keeps them consistent with
     * each other.
     */
    private String isApproval;
    private String notApproval;
    private SysOrg org;

    public SysFileMeta getBusinessLicencePath() {
        return businessLicencePath;
    }

    /**
     * Each image setter stores the given SysFileMeta itself. A replaced image can carry its old
     * url and status through SysFileMeta's three-argument constructor.
     */
    public void setBusinessLicencePath(SysFileMeta businessLicencePath) {
        this.businessLicencePath = businessLicencePath;
    }

    public SysFileMeta getHandIdCardReversePath() {
        return handIdCardReversePath;
    }

    public void setHandIdCardReversePath(SysFileMeta handIdCardReversePath) {
        this.handIdCardReversePath = handIdCardReversePath;
    }

    public SysFileMeta getIdCardFrontPath() {
        return idCardFrontPath;
    }

    public void setIdCardFrontPath(SysFileMeta idCardFrontPath) {
        this.idCardFrontPath = idCardFrontPath;
    }

    public SysFileMeta getIdCardReversePath() {
        return idCardReversePath;
    }

    public void setIdCardReversePath(SysFileMeta idCardReversePath) {
        this.idCardReversePath = idCardReversePath;
    }

    public String getIsApproval() {
        return isApproval;
    }

    public String getNotApproval() {
        return notApproval;
    }

    public SysOrg getOrg() {
        return org;
    }

    public void setOrg(SysOrg org) {
        this.org = org;
    }
}
