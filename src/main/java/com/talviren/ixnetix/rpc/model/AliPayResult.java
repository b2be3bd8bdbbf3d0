/*
 * Keeps only the result status from the map a payment returns; a null map leaves the status null.
 */
package com.talviren.ixnetix.rpc.model;

import java.util.Map;

/**
 * 支付宝支付结果, 由 PayTask.payV2 返回的结果表构造
 */
public class AliPayResult {
    private String resultStatus; // 9000 支付成功

    public AliPayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
