/*
 * Holds extra profile details for a company, including summary, headcount range, address, founding
 * time, legal representative, registered capital and website. It is linked to both a SysOrg and an
 * Office object. It does not extend BaseBean, keeps its own id, and every member is a plain field
 * with accessors.
 */
package com.brirono.xbs.bean.user;

/** 
* @ClassName: SysOfficeExtendInfo 
* @Description: 单位扩展信息
*/
public class SysOfficeExtendInfo {
	
	private String id;
	/**
	 * org and office are independent references; setting one neither sets nor checks the other.
	 */
	private SysOrg org;								// 组织机构
	private String  companySummary;						    // 公司简介
	/**
	 * personCountScope holds the stored value and personCountScopeLabel the display text; nothing
	 * here derives one from the other, so both need setting.
	 */
	private String  personCountScope;						// 人员数量规模
	private String  companyAddress;						// 公司地址
	/**
	 * foundingTime and registeredCapital are plain strings, so no date or number format is checked
	 * here, and sorting or arithmetic on them needs parsing first.
	 */
	private String  foundingTime;							// 成立时间
	private String  corporateRepresentative;				// 公司法人代表
	private String  registeredCapital;					// 注册资本
	private String  companyOfficialWebsite;				// 公司官网地址
	private  String personCountScopeLabel;				// 人员数量规模标签
	private  Office  office;	//组织机构对象
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public SysOrg getOrg() {
		return org;
	}
	public void setOrg(SysOrg org) {
		this.org = org;
	}
	public String getCompanySummary() {
		return companySummary;
	}
	public void setCompanySummary(String companySummary) {
		this.companySummary = companySummary;
	}
	public String getPersonCountScope() {
		return personCountScope;
	}
	public void setPersonCountScope(String personCountScope) {
		this.personCountScope = personCountScope;
	}
	public String getCompanyAddress() {
		return companyAddress;
	}
	public void setCompanyAddress(String companyAddress) {
		this.companyAddress = companyAddress;
	}
	public String getFoundingTime() {
		return foundingTime;
	}
	public void setFoundingTime(String foundingTime) {
		this.foundingTime = foundingTime;
	}
	public String getCorporateRepresentative() {
		return corporateRepresentative;
	}
	public void setCorporateRepresentative(String corporateRepresentative) {
		this.corporateRepresentative = corporateRepresentative;
	}
	public String getRegisteredCapital() {
		return registeredCapital;
	}
	public void setRegisteredCapital(String registeredCapital) {
		this.registeredCapital = registeredCapital;
	}
	public String getCompanyOfficialWebsite() {
		return companyOfficialWebsite;
	}
	public void setCompanyOfficialWebsite(String companyOfficialWebsite) {
		this.companyOfficialWebsite = companyOfficialWebsite;
	}
	public String getPersonCountScopeLabel() {
		return personCountScopeLabel;
	}
	public void setPersonCountScopeLabel(String personCountScopeLabel) {
		this.personCountScopeLabel = personCountScopeLabel;
	}
	public Office getOffice() {
		return office;
	}
	public void setOffice(Office office) {
		this.office = office;
	}
	

}
