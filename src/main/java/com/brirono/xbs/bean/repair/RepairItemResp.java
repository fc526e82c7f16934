package com.brirono.xbs.bean.repair;

import com.brirono.xbs.bean.Dict;
import java.util.List;

/**
 * One group of the repair service list: the group's dict entry and its services.
 */
public class RepairItemResp {

    /**
     * The group's Dict; its label and value identify the group.
     */
    private Dict dict;
    /**
     * The services in this group; null if absent, so check it before iterating.
     */
    private List<RepairService> repairServices;

    public Dict getDict() {
        return dict;
    }

    public List<RepairService> getRepairServices() {
        return repairServices;
    }
}
