/*
 * Links one nature entry, held as both a code and a label, to an executed bill through the bill's
 * id string rather than an object reference, and every accessor passes values through unchanged.
 */
package com.brirono.xbs.bean.repair;

import com.brirono.xbs.bean.BaseBean;

public class RepairExecutedNature extends BaseBean{
    /**
     * Only the id string is stored, and nothing here checks that the bill exists.
     */
    private String repairExecutedBillId;
    private String executedNatureCode;
    private String executedNatureLabel;

    public String getRepairExecutedBillId() {
        return repairExecutedBillId;
    }

    public void setRepairExecutedBillId(String repairExecutedBillId) {
        this.repairExecutedBillId = repairExecutedBillId;
    }

    public String getExecutedNatureCode() {
        return executedNatureCode;
    }

    public void setExecutedNatureCode(String executedNatureCode) {
        this.executedNatureCode = executedNatureCode;
    }

    public String getExecutedNatureLabel() {
        return executedNatureLabel;
    }

    public void setExecutedNatureLabel(String executedNatureLabel) {
        this.executedNatureLabel = executedNatureLabel;
    }
}
