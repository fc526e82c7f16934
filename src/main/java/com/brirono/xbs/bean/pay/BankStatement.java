/*
 * Holds changeIssue, createDate and feeLabel as strings. Each has only a getter, so values are
 * filled in from outside the class.
 */
package com.brirono.xbs.bean.pay;

import com.brirono.xbs.bean.BaseBean;

public class BankStatement extends BaseBean {

    private String changeIssue;
    private String createDate;
    private String feeLabel;

    public String getChangeIssue() {
        return changeIssue;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getFeeLabel() {
        return feeLabel;
    }
}
