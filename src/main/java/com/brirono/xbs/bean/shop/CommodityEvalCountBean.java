/*
 * Returns review statistics for a product: the number of reviewers, a praise rate and the review
 * entries, each stored as given.
 */
package com.brirono.xbs.bean.shop;

import com.brirono.xbs.bean.EvalList;

import java.util.List;

/**
 * 返回商品评价统计信息
 */

public class CommodityEvalCountBean {
    /**
     * 评价人数
     */
    private Integer evalCount;
    /**
     * 好评率
     */
    private Double praiseRate;

    private List<EvalList> evalList;

    public Integer getEvalCount() {
        return evalCount;
    }

    public void setEvalCount(Integer evalCount) {
        this.evalCount = evalCount;
    }

    /**
     * A boxed Double, so it is null until set; no scale or rounding is applied here.
     */
    public Double getPraiseRate() {
        return praiseRate;
    }

    public void setPraiseRate(Double praiseRate) {
        this.praiseRate = praiseRate;
    }

    public List<EvalList> getEvalList() {
        return evalList;
    }

    public void setEvalList(List<EvalList> evalList) {
        this.evalList = evalList;
    }
}
