/*
 * Wraps the list of state groups, each a name paired with its codes.
 */
package com.brirono.xbs.bean.repair;

import java.util.List;

public class RepairTaskBillState {

    private List<StateGroup> stateGroup;

    public List<StateGroup> getStateGroup() {
        return stateGroup;
    }
}
