/*
 * Holds a product's data for list, detail and cart screens: title, title image, category,
 * supplier, market price, sales areas and a list of images. Alongside these it keeps two
 * screen-side values, a position and a chosen flag, for use in the cart. Every value passes
 * through plain accessors with no checks or conversion, so the class only carries data.
 */
package com.brirono.xbs.bean.shop;

import com.brirono.xbs.bean.BaseBean;
import com.brirono.xbs.bean.SysFileMeta;

import java.math.BigDecimal;
import java.util.List;

/**
 * 商品信息
 */

public class CommodityInfo extends BaseBean {
    /**
     * 商品标题
     */
    private String name;
    /**
     * 标题图片
     */
    private SysFileMeta titleImg;
    /**
     * 唯一标识
     */
    private String importUrl;
    /**
     * 商品分类名称
     */
    private String classifyName;
    /**
     * 供应商服务信息
     */
    private String serviceMemo;
    /**
     * 供应商ID
     */
    private Integer supplierId;
    /**
     * 市场价格，相当于原价
     */
    private BigDecimal marketingPrice;
    /**
     * 销售区域ID
     */
    private String marketingAreasId;
    /**
     * 销售区域，格式：id，id，id
     */
    private String marketingAreasName;

    /**
     * 商品列表详情使用
     */
    private List<CommodityImg> commodityImgList;
    /**
     * 商品分类ID
     */
    private String classifyId;
    /**
     * 购物车使用
     */
    private int position;
    /**
     * 是否被选择
     */
    private boolean isChoosed;

    /**
     * Leaves every field declared here at its default: null references, position 0 and not chosen.
     */
    public CommodityInfo() {
    }

    /**
     * Only the id is passed on to BaseBean; every field declared here keeps its default.
     */
    public CommodityInfo(String id) {
        super(id);
    }

    /**
     * Because the field is named isChoosed, the accessors isChoosed and setChoosed give the bean
     * property name choosed, while tools that read fields directly see isChoosed.
     */
    public boolean isChoosed() {
        return isChoosed;
    }

    public void setChoosed(boolean choosed) {
        isChoosed = choosed;
    }

    /**
     * A primitive int defaulting to 0, so an unset position cannot be told apart from an explicit
     * 0.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getClassifyId() {
        return classifyId;
    }

    public void setClassifyId(String classifyId) {
        this.classifyId = classifyId;
    }

    public String getClassifyName() {
        return classifyName;
    }

    public void setClassifyName(String classifyName) {
        this.classifyName = classifyName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The title image is a whole SysFileMeta object rather than a file id, and the getter returns
     * the stored reference.
     */
    public SysFileMeta getTitleImg() {
        return titleImg;
    }

    public void setTitleImg(SysFileMeta titleImg) {
        this.titleImg = titleImg;
    }

    public String getServiceMemo() {
        return serviceMemo;
    }

    public void setServiceMemo(String serviceMemo) {
        this.serviceMemo = serviceMemo;
    }

    public Integer getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(Integer supplierId) {
        this.supplierId = supplierId;
    }

    public BigDecimal getMarketingPrice() {
        return marketingPrice;
    }

    /**
     * BigDecimal keeps the price's exact decimal value; no rounding or scale is imposed here.
     */
    public void setMarketingPrice(BigDecimal marketingPrice) {
        this.marketingPrice = marketingPrice;
    }

    public String getMarketingAreasId() {
        return marketingAreasId;
    }

    public void setMarketingAreasId(String marketingAreasId) {
        this.marketingAreasId = marketingAreasId;
    }

    /**
     * Held as one String; nothing here splits it or checks that it lines up with marketingAreasId.
     */
    public String getMarketingAreasName() {
        return marketingAreasName;
    }

    public void setMarketingAreasName(String marketingAreasName) {
        this.marketingAreasName = marketingAreasName;
    }

    /**
     * Stored and returned as the caller's list reference, not a copy.
     */
    public List<CommodityImg> getCommodityImgList() {
        return commodityImgList;
    }

    public void setCommodityImgList(List<CommodityImg> commodityImgList) {
        this.commodityImgList = commodityImgList;
    }

    public String getImportUrl() {
        return importUrl;
    }

    public void setImportUrl(String importUrl) {
        this.importUrl = importUrl;
    }
}
