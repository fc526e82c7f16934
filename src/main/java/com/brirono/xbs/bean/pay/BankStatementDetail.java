/*
 * A detailed balance record. It adds balance and bill type labels, a bill code, an expense type
 * and the related user to the fields of BankStatement.
 */
package com.brirono.xbs.bean.pay;

import com.brirono.xbs.bean.BaseBean;
import com.brirono.xbs.bean.user.User;

public class BankStatementDetail extends BaseBean {

    private String balanceTypeLabel;
    private String billCode;
    private String billTypeLabel;
    private String changeIssue;
    private String createDate;
    /**
     * expensesType is a primitive int and reads as 0 when absent. No constant here names its
     * values.
     */
    private int expensesType;
    private String feeLabel;
    /**
     * showUser is a boxed Boolean, so it can be null as well as true or false. Unboxing a null
     * value throws.
     */
    private Boolean showUser;
    private User user;

    public String getBalanceTypeLabel() {
        return balanceTypeLabel;
    }

    public String getBillCode() {
        return billCode;
    }

    public String getBillTypeLabel() {
        return billTypeLabel;
    }

    public String getChangeIssue() {
        return changeIssue;
    }

    public String getCreateDate() {
        return createDate;
    }

    public int getExpensesType() {
        return expensesType;
    }

    public String getFeeLabel() {
        return feeLabel;
    }

    public Boolean getShowUser() {
        return showUser;
    }

    public User getUser() {
        return user;
    }
}
