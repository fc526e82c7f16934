/*
 * Adds a list of BankStatement entries to BaseResp; the list starts null and setData keeps the
 * given reference.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.pay.BankStatement;

import java.util.List;

public class BankStatementResp extends BaseResp {
    private List<BankStatement> data;

    public List<BankStatement> getData() {
        return data;
    }

    public void setData(List<BankStatement> data) {
        this.data = data;
    }
}
