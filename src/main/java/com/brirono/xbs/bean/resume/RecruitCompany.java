/*
 * Describes a hiring company: name, address, website, summary, representative, founding time,
 * capital, headcount range and owning organisation. Most text fields pass through a getter and
 * setter pair unchanged. The headcount range is split in two. personCountScope is only written and
 * personCountScopeLabel is only read, so setting the scope does not change the label that is
 * returned.
 */
package com.brirono.xbs.bean.resume;

import com.brirono.xbs.bean.BaseBean;
import com.brirono.xbs.bean.user.SysOrg;

public class RecruitCompany extends BaseBean {

    private String companyAddress;
    private String companyName;
    private String companyOfficialWebsite;
    private String companySummary;
    private String corporateRepresentative;
    /**
     * foundingTime and registeredCapital are free strings, and no date or number format is checked
     * here.
     */
    private String foundingTime;
    private String personCountScopeLabel;
    private String registeredCapital;
    /**
     * org has only a setter, so a company read back through this class never exposes its
     * organisation.
     */
    private SysOrg org;
    /**
     * This is the written half of the headcount range; getPersonCountScopeLabel returns a separate
     * field.
     */
    private String personCountScope;

    public String getCompanyAddress() {
        return companyAddress;
    }

    public void setCompanyAddress(String companyAddress) {
        this.companyAddress = companyAddress;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyOfficialWebsite() {
        return companyOfficialWebsite;
    }

    public void setCompanyOfficialWebsite(String companyOfficialWebsite) {
        this.companyOfficialWebsite = companyOfficialWebsite;
    }

    public String getCompanySummary() {
        return companySummary;
    }

    public void setCompanySummary(String companySummary) {
        this.companySummary = companySummary;
    }

    public String getCorporateRepresentative() {
        return corporateRepresentative;
    }

    public void setCorporateRepresentative(String corporateRepresentative) {
        this.corporateRepresentative = corporateRepresentative;
    }

    public String getFoundingTime() {
        return foundingTime;
    }

    public void setFoundingTime(String foundingTime) {
        this.foundingTime = foundingTime;
    }

    public String getPersonCountScopeLabel() {
        return personCountScopeLabel;
    }

    public String getRegisteredCapital() {
        return registeredCapital;
    }

    public void setRegisteredCapital(String registeredCapital) {
        this.registeredCapital = registeredCapital;
    }

    public void setOrg(SysOrg org) {
        this.org = org;
    }

    public void setPersonCountScope(String personCountScope) {
        this.personCountScope = personCountScope;
    }
}
