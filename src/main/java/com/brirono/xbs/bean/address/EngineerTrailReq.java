/*
 * Bundles one location bean with a list of repair or service bill ids. It has no accessors, so
 * only the constructor fills them.
 */
package com.brirono.xbs.bean.address;

import java.util.List;

/**
 * @类说明: 工程师实时位置Bean
 */
public class EngineerTrailReq {
    private List<String> repairExecutedBillIds;// 维修/卖场服务ID集合
    private EngineerTrail engineerTrail;// 定位BEAN
    public EngineerTrailReq(){};
    public EngineerTrailReq(List<String> ids, EngineerTrail engineerTrail) {
        this.repairExecutedBillIds = ids;
        this.engineerTrail = engineerTrail;
    }
}
