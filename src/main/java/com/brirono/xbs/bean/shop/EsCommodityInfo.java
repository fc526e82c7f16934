/*
 * Works in two directions. Getters expose the listing values of a product: name, marketing price,
 * title image and evaluation count. Setters fill a separate set of inputs, classifyId, the search
 * text and the condition heads, and these have no getters here. The two sets share no field, so
 * setting search never changes what getName returns.
 */
package com.brirono.xbs.bean.shop;

import com.brirono.xbs.bean.BaseBean;
import java.math.BigDecimal;
import java.util.ArrayList;

public class EsCommodityInfo extends BaseBean {

    private Integer evaluationCount;
    private BigDecimal marketingPrice;
    private String name;
    private String titleImg;
    private String classifyId;
    private ArrayList<EsCommodityConditionHead> commodityConditionHeads;
    private String search;

    public Integer getEvaluationCount() {
        return evaluationCount;
    }

    public BigDecimal getMarketingPrice() {
        return marketingPrice;
    }

    public String getName() {
        return name;
    }

    public String getTitleImg() {
        return titleImg;
    }

    public void setClassifyId(String classifyId) {
        this.classifyId = classifyId;
    }

    public void setCommodityConditionHeads(ArrayList<EsCommodityConditionHead> commodityConditionHeads) {
        this.commodityConditionHeads = commodityConditionHeads;
    }

    public void setSearch(String search) {
        this.search = search;
    }
}
