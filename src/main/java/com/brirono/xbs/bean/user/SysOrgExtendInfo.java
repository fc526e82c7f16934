/*
 * Holds an organisation's extended record: legal representative, bank account details, certificate
 * document fields, logo, location, tax number and money balances. It extends BaseBean and points
 * back to its SysOrg through sysOrg, while SysOrg points here through sysOrgExtendInfo. The
 * setters on either side do not update the other side. Every member is a plain field with
 * accessors, with no arithmetic or validation.
 */
package com.brirono.xbs.bean.user;

import com.brirono.xbs.bean.BaseBean;

import java.math.BigDecimal;

/** 
* @ClassName: SysOrgExtendInfo 
* @Description: 组织机构拓展实体类
*/
public class SysOrgExtendInfo extends BaseBean{
	
	/**
	 * When both links are set the two objects form a cycle, so code that walks the object graph
	 * recursively has to stop at one side.
	 */
	private  SysOrg  			sysOrg;						//组织机构
	private  String    			orgCode;						//机构编号
	private  String  			corporateName;					//法人姓名
	private  String  			corporateIdcard;				//法人身份证号
	/**
	 * bankId is the only Integer among the bank fields; the others are free text. It is null until
	 * set.
	 */
	private  Integer 			bankId;						//银行列表字典
	private  String  			bankSubbranch;					//支行名称
	private  String  			bankAccount;					//开户账号			
    private  String  			bankName;						//开户名称			
	/**
	 * The certificate fields from businessLicence through bankCertificate are plain strings with
	 * no format checked here, and nothing enforces which of them are filled.
	 */
	private  String  			businessLicence;				//营业执照			
	private  String  			organizationCode;				//组织机构代码证			
	private  String  			taxRegistration;				//税务登记证			
	private  String  			corporatePhoto;				//法人示意照片			
	private  String  			threeInOne;					//三证合一			
	private  String  			bankCertificate;				//开户行证明文件			
	/**
	 * balance, creditPoint, depositBalance and freezeBalance are separate amounts, and none is
	 * derived from another. With balance 100.00, setting freezeBalance to 30.00 leaves balance at
	 * 100.00 unless a caller changes it too.
	 */
	private  BigDecimal 		balance;						//余额
	private   String  			certificateType;				//证件类型
	private   String    		logoUrl;                        //logo地址
	/**
	 * cityId is kept as a string id rather than a loaded object, so looking up the place is left
	 * to callers.
	 */
	private   String    		cityId;                       //区县id
    private   String   	detailAddress;                       //详细地址
    private   String   	taxNo;                      		//纳税人识别号
	private  BigDecimal 		creditPoint;						//可用小白币
	private  BigDecimal 		depositBalance;					//保证金
	private  BigDecimal 		freezeBalance;					//冻结资金
	
	public BigDecimal getFreezeBalance() {
		return freezeBalance;
	}
	public void setFreezeBalance(BigDecimal freezeBalance) {
		this.freezeBalance = freezeBalance;
	}
	public BigDecimal getDepositBalance() {
		return depositBalance;
	}
	public void setDepositBalance(BigDecimal depositBalance) {
		this.depositBalance = depositBalance;
	}
	public BigDecimal getCreditPoint() {
		return creditPoint;
	}
	public void setCreditPoint(BigDecimal creditPoint) {
		this.creditPoint = creditPoint;
	}
	public SysOrg getSysOrg() {
		return sysOrg;
	}
	public void setSysOrg(SysOrg sysOrg) {
		this.sysOrg = sysOrg;
	}
	public String getOrgCode() {
		return orgCode;
	}
	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}
	public String getCorporateName() {
		return corporateName;
	}
	public void setCorporateName(String corporateName) {
		this.corporateName = corporateName;
	}
	public String getCorporateIdcard() {
		return corporateIdcard;
	}
	public void setCorporateIdcard(String corporateIdcard) {
		this.corporateIdcard = corporateIdcard;
	}
	public Integer getBankId() {
		return bankId;
	}
	public void setBankId(Integer bankId) {
		this.bankId = bankId;
	}
	public String getBankSubbranch() {
		return bankSubbranch;
	}
	public void setBankSubbranch(String bankSubbranch) {
		this.bankSubbranch = bankSubbranch;
	}
	public String getBankAccount() {
		return bankAccount;
	}
	public void setBankAccount(String bankAccount) {
		this.bankAccount = bankAccount;
	}
	public String getBankName() {
		return bankName;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public String getBusinessLicence() {
		return businessLicence;
	}
	public void setBusinessLicence(String businessLicence) {
		this.businessLicence = businessLicence;
	}
	public String getOrganizationCode() {
		return organizationCode;
	}
	public void setOrganizationCode(String organizationCode) {
		this.organizationCode = organizationCode;
	}
	public String getTaxRegistration() {
		return taxRegistration;
	}
	public void setTaxRegistration(String taxRegistration) {
		this.taxRegistration = taxRegistration;
	}
	public String getCorporatePhoto() {
		return corporatePhoto;
	}
	public void setCorporatePhoto(String corporatePhoto) {
		this.corporatePhoto = corporatePhoto;
	}
	public String getThreeInOne() {
		return threeInOne;
	}
	public void setThreeInOne(String threeInOne) {
		this.threeInOne = threeInOne;
	}
	public String getBankCertificate() {
		return bankCertificate;
	}
	public void setBankCertificate(String bankCertificate) {
		this.bankCertificate = bankCertificate;
	}
	

	public String getCertificateType() {
		return certificateType;
	}
	public void setCertificateType(String certificateType) {
		this.certificateType = certificateType;
	}
	public BigDecimal getBalance() {
		return balance;
	}
	public void setBalance(BigDecimal balance) {
		this.balance = balance;
	}
	public String getLogoUrl() {
		return logoUrl;
	}
	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
	public String getCityId() {
		return cityId;
	}
	public void setCityId(String cityId) {
		this.cityId = cityId;
	}
	public String getDetailAddress() {
		return detailAddress;
	}
	public void setDetailAddress(String detailAddress) {
		this.detailAddress = detailAddress;
	}
	public String getTaxNo() {
		return taxNo;
	}
	public void setTaxNo(String taxNo) {
		this.taxNo = taxNo;
	}
}
