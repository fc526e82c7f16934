/*
 * Adds a single BankStatementDetail payload to BaseResp; getData returns null until setData has
 * been called.
 */
package com.brirono.xbs.data.resp;

import com.brirono.xbs.bean.pay.BankStatementDetail;

public class BankStatementDetailResp extends BaseResp {
    private BankStatementDetail data;

    public BankStatementDetail getData() {
        return data;
    }

    public void setData(BankStatementDetail data) {
        this.data = data;
    }
}
