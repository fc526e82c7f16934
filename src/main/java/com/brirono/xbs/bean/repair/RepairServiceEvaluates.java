/*
 * Summary of a list of evaluations: a count, a praise rate and the entries themselves. Nothing is
 * computed here, so the caller keeps evalCount and praiseRate consistent with evalList.
 */
package com.brirono.xbs.bean.repair;

import com.brirono.xbs.bean.EvalList;

import java.util.List;

public class RepairServiceEvaluates {
    private Integer evalCount;//评价数
    /**
     * Null until set; this class applies no range or rounding to the rate.
     */
    private Double praiseRate;
    private List<EvalList> evalList;

    public Integer getEvalCount() {
        return evalCount;
    }

    public void setEvalCount(Integer evalCount) {
        this.evalCount = evalCount;
    }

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
