/*
 * Stores a user's address: the owning user, a city Area and its text form, a street address,
 * contact name, phone, house number, coordinates and a default flag. Its constructors fill
 * different subsets of these fields, and the rest keep their initial values.
 */
package com.brirono.xbs.bean.address;

import com.brirono.xbs.bean.BaseBean;
import com.brirono.xbs.bean.user.User;

public class SysUserAddress extends BaseBean {
    private User sysUser;//联系人
    private Area city;//市级地区
    /**
     * These string fields start as "" rather than null, so an unset value reads as empty text. A
     * constructor passing null still overwrites that.
     */
    private String detailAddress = "";//详细地址
    private String linkMan = "";//联系人
    private String linkTel = "";//联系电话
    private String houseNumer= "";// 门牌号
    /**
     * Holds the city as text alongside the city Area. Nothing here keeps the two consistent, so
     * code that sets one must set the other itself.
     */
    private String cityStr="";//市级地区文字传递用
    private Double lat;
    private Double lon;
    /**
     * Exposed through getDefault and setDefault, so bean tools see a property named default rather
     * than isDefault.
     */
    private boolean isDefault;

    public SysUserAddress() {
        super();
    }

    /**
     * Builds a located address from the city, street and coordinates. The contact fields keep
     * their "" defaults, and sysUser stays null.
     */
    public SysUserAddress(Area city, String detailAddress, Double lat, Double lon) {
        this.city = city;
        this.detailAddress = detailAddress;
        this.lat = lat;
        this.lon = lon;
    }

    public SysUserAddress(String id) {
        super(id);
    }

    /**
     * Builds an address from contact details and coordinates, leaving city and sysUser null.
     * defaultFlag is unboxed into the primitive field, so it must be non-null or the constructor
     * throws NullPointerException.
     */
    public SysUserAddress(String linkMan, String linkTel, String detailAddress, String houseNumer, Double lat, Double lon, Boolean defaultFlag){
        this.detailAddress=detailAddress;
        this.linkMan=linkMan;
        this.linkTel=linkTel;
        this.houseNumer=houseNumer;
        this.lat=lat;
        this.lon=lon;
        this.isDefault=defaultFlag;
    }

    public String getCityStr() {
        return cityStr;
    }

    public void setCityStr(String cityStr) {
        this.cityStr = cityStr;
    }

    public User getSysUser() {
        return sysUser;
    }

    public void setSysUser(User sysUser) {
        this.sysUser = sysUser;
    }

    public Area getCity() {
        return city;
    }

    public void setCity(Area city) {
        this.city = city;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public String getHouseNumer() {
        return houseNumer;
    }

    public void setHouseNumer(String houseNumer) {
        this.houseNumer = houseNumer;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public String getLinkMan() {
        return linkMan;
    }

    public void setLinkMan(String linkMan) {
        this.linkMan = linkMan;
    }

    public String getLinkTel() {
        return linkTel;
    }

    public void setLinkTel(String linkTel) {
        this.linkTel = linkTel;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLon() {
        return lon;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public boolean getDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }
}
