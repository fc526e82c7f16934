/*
 * Carries a user's invoice application: mailing details, the invoice header with company tax and
 * bank details, an audit state and rejection reason, a fee breakdown, and the purchase or service
 * records the invoice covers. Unlike the other beans shown it does not extend BaseBean and keeps
 * its own id. Every member is a plain field with a getter and setter, and nothing is computed or
 * checked. Fees, totals, labels and flags therefore hold exactly what callers set.
 */
package com.brirono.xbs.bean.shop;

import com.brirono.xbs.bean.repair.RepairExecutedBill;
import com.brirono.xbs.bean.user.User;

import java.math.BigDecimal;
import java.util.ArrayList;

/** 
* @ClassName: FinanceInvoiceApply 
* @Description: 用户申请开发票实体类
*/
public class FinanceInvoiceApply {

	/**
	 * main
	 */
	private  String  		 	 id;					// 主键ID
	private  String  		 	 postName;				// 邮寄收货人姓名
	private  String  		 	 postTel;				// 邮寄收货人电话
	private  String  		 	 postAddr;				// 邮寄收货人地址
	/**
	 * headType is an Integer code with no values defined in this class; null means none has been
	 * set.
	 */
	private  Integer 		 	 headType;				// 抬头类型
	private  String  		 	 headName;				// 抬头
	/**
	 * The bus-prefixed fields are all strings, so tax numbers, phone numbers and account numbers
	 * keep leading zeros and separators exactly as entered.
	 */
	private  String  		 	 busTaxNo;				// 纳税人识别号
	private  String  		 	 busTel;				// 单位电话
	private  String  		 	 busAddr;				// 单位地址
	private  String  		 	 busBankName;			// 开户行
	private  String  		 	 busBankCode;			// 银行账号
	/**
	 * currentStateCode and currentStateCodeLabel are separate fields; setting the code does not
	 * update the label, so both must be filled for display.
	 */
	private  String  		 	 currentStateCode;		// 当前存储状态码
	private  String  		 	 auditIssue;			// 未通过原因
	private  Integer 		 	 billType;				// 申请订单类型    1：商品申请     2：服务申请 
	private  Integer 		 	 invoiceType;			// 申请发票类型    1：普通发票    2：增值税发票
	private  String  		 	 postNumber;			// 寄件人的物流单号
	private  String  		 	 invoiceNumber;			// 发票号
	/**
	 * Amounts are BigDecimal so decimal values stay exact; compare them with compareTo, because
	 * equals also compares scale and treats 2.0 and 2.00 as different.
	 */
	private  BigDecimal 	 	 postFee;				// 邮费
	private  BigDecimal 	 	 repairFee;				// 服务费(工资)
	private  BigDecimal 	 	 materialFee;			// 服务费(材料)
	private  BigDecimal 	 	 shopPostFee;			// 商城邮费
	private  BigDecimal 	 	 shopOrderFee;			// 商城订单费用
	/**
	 * totalFee is stored, not derived: postFee 10.00 plus shopOrderFee 90.00 leaves totalFee
	 * unchanged unless a caller sets it to 100.00.
	 */
	private  BigDecimal 	 	 totalFee;				// 合计
	private  String  		 	 invoiceBillNumber;		// 快递单号
	/**
	 * other
	 */
	private  User            user;				// 申请用户
	/**
	 * The list getters return the stored ArrayList itself, so a caller that adds to or removes
	 * from it changes this object; either list may also be null.
	 */
	private  ArrayList<RepairExecutedBill>  repairExecutedBills;	// 申请执行记录
	private  ArrayList<CommodityPurchaseRecord> commodityPurchaseRecords;	// 申请商品购买记录
	/**
	 * reqPay and delAble are Boolean wrappers that start as null; unboxing a null one into a
	 * boolean throws NullPointerException.
	 */
	private  Boolean		reqPay;
	private  Boolean 		delAble;	//是否可删除
	private  String  currentStateCodeLabel; 
	/**
	 * editAble is a String while delAble is a Boolean, so callers compare its text rather than
	 * testing it as a flag.
	 */
	private  String		editAble;	//是否可编辑
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPostName() {
		return postName;
	}
	
	public void setPostName(String postName) {
		this.postName = postName;
	}
	public String getPostTel() {
		return postTel;
	}
	public void setPostTel(String postTel) {
		this.postTel = postTel;
	}
	public String getPostAddr() {
		return postAddr;
	}
	public void setPostAddr(String postAddr) {
		this.postAddr = postAddr;
	}
	
	public Integer getHeadType() {
		return headType;
	}
	public void setHeadType(Integer headType) {
		this.headType = headType;
	}
	public String getHeadName() {
		return headName;
	}
	public void setHeadName(String headName) {
		this.headName = headName;
	}
	public String getBusTaxNo() {
		return busTaxNo;
	}
	public void setBusTaxNo(String busTaxNo) {
		this.busTaxNo = busTaxNo;
	}
	public String getBusTel() {
		return busTel;
	}
	public void setBusTel(String busTel) {
		this.busTel = busTel;
	}
	public String getBusAddr() {
		return busAddr;
	}
	public void setBusAddr(String busAddr) {
		this.busAddr = busAddr;
	}
	public String getBusBankName() {
		return busBankName;
	}
	public void setBusBankName(String busBankName) {
		this.busBankName = busBankName;
	}
	public String getBusBankCode() {
		return busBankCode;
	}
	public void setBusBankCode(String busBankCode) {
		this.busBankCode = busBankCode;
	}
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
	public String getInvoiceBillNumber() {
		return invoiceBillNumber;
	}
	public void setInvoiceBillNumber(String invoiceBillNumber) {
		this.invoiceBillNumber = invoiceBillNumber;
	}
	public String getInvoiceNumber() {
		return invoiceNumber;
	}
	public void setInvoiceNumber(String invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}
	public String getCurrentStateCode() {
		return currentStateCode;
	}
	public void setCurrentStateCode(String currentStateCode) {
		this.currentStateCode = currentStateCode;
	}
	public String getAuditIssue() {
		return auditIssue;
	}
	public void setAuditIssue(String auditIssue) {
		this.auditIssue = auditIssue;
	}
	public Integer getBillType() {
		return billType;
	}
	public void setBillType(Integer billType) {
		this.billType = billType;
	}
	public Integer getInvoiceType() {
		return invoiceType;
	}
	public void setInvoiceType(Integer invoiceType) {
		this.invoiceType = invoiceType;
	}
	public String getPostNumber() {
		return postNumber;
	}
	public void setPostNumber(String postNumber) {
		this.postNumber = postNumber;
	}
	public BigDecimal getPostFee() {
		return postFee;
	}
	public void setPostFee(BigDecimal postFee) {
		this.postFee = postFee;
	}
	public BigDecimal getRepairFee() {
		return repairFee;
	}
	public void setRepairFee(BigDecimal repairFee) {
		this.repairFee = repairFee;
	}
	public BigDecimal getMaterialFee() {
		return materialFee;
	}
	public void setMaterialFee(BigDecimal materialFee) {
		this.materialFee = materialFee;
	}
	public BigDecimal getShopPostFee() {
		return shopPostFee;
	}
	public void setShopPostFee(BigDecimal shopPostFee) {
		this.shopPostFee = shopPostFee;
	}
	public BigDecimal getShopOrderFee() {
		return shopOrderFee;
	}
	public void setShopOrderFee(BigDecimal shopOrderFee) {
		this.shopOrderFee = shopOrderFee;
	}
	public ArrayList<RepairExecutedBill> getRepairExecutedBills() {
		return repairExecutedBills;
	}
	public void setRepairExecutedBills(ArrayList<RepairExecutedBill> repairExecutedBills) {
		this.repairExecutedBills = repairExecutedBills;
	}
	public ArrayList<CommodityPurchaseRecord> getCommodityPurchaseRecords() {
		return commodityPurchaseRecords;
	}
	public void setCommodityPurchaseRecords(ArrayList<CommodityPurchaseRecord> commodityPurchaseRecords) {
		this.commodityPurchaseRecords = commodityPurchaseRecords;
	}
	public BigDecimal getTotalFee() {
		return totalFee;
	}
	public void setTotalFee(BigDecimal totalFee) {
		this.totalFee = totalFee;
	}
	public Boolean getReqPay() {
		return reqPay;
	}
	public void setReqPay(Boolean reqPay) {
		this.reqPay = reqPay;
	}
	public Boolean getDelAble() {
		return delAble;
	}
	public void setDelAble(Boolean delAble) {
		this.delAble = delAble;
	}
	public String getCurrentStateCodeLabel() {
		return currentStateCodeLabel;
	}
	public void setCurrentStateCodeLabel(String currentStateCodeLabel) {
		this.currentStateCodeLabel = currentStateCodeLabel;
	}
	public String getEditAble() {
		return editAble;
	}
	public void setEditAble(String editAble) {
		this.editAble = editAble;
	}
	
	
	
}
