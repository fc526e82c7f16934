/*
 * Pairs a list of bill ids with one trail record; both are fixed by the constructor, and the class
 * exposes no getter or setter for them.
 */
package com.brirono.xbs.data.req;

import com.brirono.xbs.bean.address.EngineerTrail;

import java.util.List;

public class EngineerTrailReq {
    private List<String> repairExecutedBillIds;
    private EngineerTrail engineerTrail;

    public EngineerTrailReq(List<String> repairExecutedBillIds, EngineerTrail engineerTrail) {
        this.repairExecutedBillIds = repairExecutedBillIds;
        this.engineerTrail = engineerTrail;
    }
}
