/*
 * Adds pricing data to the inherited repair service bean: a pricing unit code with its display
 * label, a per-kilogram price and a freight total.
 */
package com.brirono.xbs.bean.delivery;

import com.brirono.xbs.bean.repair.RepairService;

import java.math.BigDecimal;

/**
 * @类说明: 配送服务APPbean
 */

public class DeliveryService extends RepairService {
    private String unit;// 计价单位
    /**
     * Declared as Number, so any numeric wrapper may be stored. Nothing in this class derives
     * total from it, so the two fields are set independently.
     */
    private Number ykg; // 公斤单价
    private BigDecimal total;// 运费合计
    private String unitLabel;// 计价单位标签


    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }


    public Number getYkg() {
        return ykg;
    }

    public void setYkg(Number ykg) {
        this.ykg = ykg;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public String getUnitLabel() {
        return unitLabel;
    }

    public void setUnitLabel(String unitLabel) {
        this.unitLabel = unitLabel;
    }
}
