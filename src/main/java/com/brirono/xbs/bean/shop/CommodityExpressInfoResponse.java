/*
 * Carries a shipment lookup result: the carrier name, the tracking number, the order code and the
 * list of Trace steps, all read-only. Unlike most beans here it does not extend BaseBean.
 * getTraces returns the held list, which may be null.
 */
package com.brirono.xbs.bean.shop;

import com.brirono.xbs.bean.address.Trace;
import java.util.List;

public class CommodityExpressInfoResponse {

    private String expressCoName;
    private String expressNo;
    private String orderCode;
    private List<Trace> traces;

    public String getExpressCoName() {
        return expressCoName;
    }

    public String getExpressNo() {
        return expressNo;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public List<Trace> getTraces() {
        return traces;
    }
}
