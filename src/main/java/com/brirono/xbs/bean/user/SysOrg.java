/*
 * Carries an organisation's join application and its later edits: names, type codes, join method
 * and referrer, audit result, the applying user, coverage areas and service items, and the files
 * and images to remove. It extends BaseBean, and the id constructor hands the id up to BaseBean.
 * Areas and service items appear both as joined strings and as lists, and no code here converts
 * between the two forms. Whichever form a caller reads must have been filled by whoever built the
 * object.
 */
package com.brirono.xbs.bean.user;

import com.brirono.xbs.bean.BaseBean;

import java.util.ArrayList;

/** 
* @ClassName: SysOrg 
* @Description: 组织机构申请 实体类
*/
public class SysOrg extends BaseBean{

	private  String  					orgName;				// 单位全称
	private  String      				shortName;				// 单位简称
	/**
	 * orgType, orgTypes and oldOrgType are set independently; nothing here copies orgType into
	 * oldOrgType before a change.
	 */
	private  Integer     				orgType;				// 申请的机构类型
	private  String     				orgTypes;				// 单位类型标签
	private  Integer 	 				oldOrgType;			// 修改前的单位类型
	private  SysOrgExtendInfo 		    sysOrgExtendInfo;		// 单位拓展性实体类
	private  Integer     				joinType;				// 加入方式
	/**
	 * preId is a plain id string, not a loaded User object.
	 */
	private  String   				preId;					// 推荐人
	private  String 					delImgUrls;			// 要删的图片地址资源
	private  Integer    				auditFlag;				// 审核标识
	private  String                 	auditMemo;				// 审核意见
	/**
	 * applyUser and user are separate references that may name different users or the same one;
	 * neither setter touches the other.
	 */
	private  User    				    applyUser;				// 申请人用户对象
	private  User    				    user;					// 用户对象
	/**
	 * Removals arrive in two shapes, a list for removeOrgList and a single string for delImgUrls,
	 * and both are stored exactly as given.
	 */
	private  ArrayList<String>      	removeOrgList;			// 要删除的申请资料文件集合
	private  String     				areaIds;				// 区县id
	private  String     				areaNames;				// 区县名
	private  String     				serviceItemNames;		// 服务项目名
	/**
	 * serviceItemIds and serviceItemIdList have the same type and both hold ids, but they are
	 * separate fields, so setting one leaves the other unchanged.
	 */
	private  ArrayList<String>     	serviceItemIds;		// 服务项目id
	private  ArrayList<String> 		areaIdList;			// 区县id
	private  ArrayList<String> 		areaNameList;			// 区县名
	private  ArrayList<String> 		serviceItemIdList;		// 服务项目id
	private  ArrayList<String> 		serviceItemNameList;	// 服务项目名
	/**
	 * withdrawAble is a primitive boolean, so it defaults to false and can never be null, unlike
	 * the wrapper flags elsewhere.
	 */
	private  boolean  				withdrawAble;   		// 是否可撤回申请

		   
	/**
	 * Declaring SysOrg(String) removes Java's implicit no-argument constructor, so this empty one
	 * keeps new SysOrg() available.
	 */
	public SysOrg() {
	}
	
	public boolean getWithdrawAble() {
		return withdrawAble;
	}


	public void setWithdrawAble(boolean withdrawAble) {
		this.withdrawAble = withdrawAble;
	}


	/**
	 * Passes the id to BaseBean's constructor and sets no other field.
	 */
	public SysOrg(String id) {
		super(id);
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public Integer getOrgType() {
		return orgType;
	}

	public void setOrgType(Integer orgType) {
		this.orgType = orgType;
	}

	public String getOrgTypes() {
		return orgTypes;
	}


	public void setOrgTypes(String orgTypes) {
		this.orgTypes = orgTypes;
	}


	public Integer getOldOrgType() {
		return oldOrgType;
	}

	public void setOldOrgType(Integer oldOrgType) {
		this.oldOrgType = oldOrgType;
	}

	public Integer getAuditFlag() {
		return auditFlag;
	}

	public void setAuditFlag(Integer auditFlag) {
		this.auditFlag = auditFlag;
	}

	public String getAuditMemo() {
		return auditMemo;
	}

	public void setAuditMemo(String auditMemo) {
		this.auditMemo = auditMemo;
	}

	public User getApplyUser() {
		return applyUser;
	}

	public void setApplyUser(User applyUser) {
		this.applyUser = applyUser;
	}

	public User getUser() {
		return user;
	}



	public void setUser(User user) {
		this.user = user;
	}



	public ArrayList<String> getRemoveOrgList() {
		return removeOrgList;
	}



	public void setRemoveOrgList(ArrayList<String> removeOrgList) {
		this.removeOrgList = removeOrgList;
	}




	public SysOrgExtendInfo getSysOrgExtendInfo() {
		return sysOrgExtendInfo;
	}


	public void setSysOrgExtendInfo(SysOrgExtendInfo sysOrgExtendInfo) {
		this.sysOrgExtendInfo = sysOrgExtendInfo;
	}


	public Integer getJoinType() {
		return joinType;
	}


	public void setJoinType(Integer joinType) {
		this.joinType = joinType;
	}


	public String getPreId() {
		return preId;
	}


	public void setPreId(String preId) {
		this.preId = preId;
	}




	public String getDelImgUrls() {
		return delImgUrls;
	}


	public void setDelImgUrls(String delImgUrls) {
		this.delImgUrls = delImgUrls;
	}





	public String getAreaNames() {
		return areaNames;
	}

	public void setAreaNames(String areaNames) {
		this.areaNames = areaNames;
	}

	public String getServiceItemNames() {
		return serviceItemNames;
	}

	public void setServiceItemNames(String serviceItemNames) {
		this.serviceItemNames = serviceItemNames;
	}



	public ArrayList<String> getAreaIdList() {
		return areaIdList;
	}



	public void setAreaIdList(ArrayList<String> areaIdList) {
		this.areaIdList = areaIdList;
	}



	public ArrayList<String> getAreaNameList() {
		return areaNameList;
	}



	public void setAreaNameList(ArrayList<String> areaNameList) {
		this.areaNameList = areaNameList;
	}



	public ArrayList<String> getServiceItemIdList() {
		return serviceItemIdList;
	}



	public void setServiceItemIdList(ArrayList<String> serviceItemIdList) {
		this.serviceItemIdList = serviceItemIdList;
	}



	public ArrayList<String> getServiceItemIds() {
		return serviceItemIds;
	}



	public void setServiceItemIds(ArrayList<String> serviceItemIds) {
		this.serviceItemIds = serviceItemIds;
	}



	public ArrayList<String> getServiceItemNameList() {
		return serviceItemNameList;
	}



	public void setServiceItemNameList(ArrayList<String> serviceItemNameList) {
		this.serviceItemNameList = serviceItemNameList;
	}

	public String getAreaIds() {
		return areaIds;
	}

	public void setAreaIds(String areaIds) {
		this.areaIds = areaIds;
	}

	
	
	
}
