package com.brirono.xbs.bean.pay;

import java.util.Map;

/**
 * Reads the map the pay sdk hands back: "resultStatus" ("9000" is paid) and "result".
 */
public class PayResult {

    private String result;
    private String resultStatus;

    /**
     * A null map leaves both fields null instead of throwing, so callers must handle a null
     * status.
     */
    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        // Keys missing from the map also give null, because Map.get returns null for them.
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResult() {
        return result;
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
