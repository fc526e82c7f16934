/*
 * Holds a user's extra profile values: balance, city, nickname, sex, sign and points, plus bank
 * and identity details. The profile values have getters, but the bank account, bank name, branch
 * and ID number have setters only, so this class accepts them without handing them back. city and
 * cityStr are separate fields, and nothing keeps the text in step with the Area.
 */
package com.brirono.xbs.bean.user;

import com.brirono.xbs.bean.BaseBean;
import com.brirono.xbs.bean.address.Area;
import java.math.BigDecimal;

public class SysUserExtendInfo extends BaseBean {

    private BigDecimal balance;
    private Area city;
    private String cityStr;
    private String nickName;
    /**
     * A boxed Boolean, so it may be null when no value was given. Unboxing it into a boolean
     * throws NullPointerException.
     */
    private Boolean sex;
    private String sign;
    private Integer userPoint;
    private String bankAccount;
    private String bankName;
    private String bankSubbranch;
    private String idcardNo;

    public BigDecimal getBalance() {
        return balance;
    }

    public Area getCity() {
        return city;
    }

    public void setCity(Area city) {
        this.city = city;
    }

    public String getCityStr() {
        return cityStr;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public Boolean getSex() {
        return sex;
    }

    public void setSex(Boolean sex) {
        this.sex = sex;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public Integer getUserPoint() {
        return userPoint;
    }

    public void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setBankSubbranch(String bankSubbranch) {
        this.bankSubbranch = bankSubbranch;
    }

    public void setIdcardNo(String idcardNo) {
        this.idcardNo = idcardNo;
    }
}
