/*
 * Holds the three strings of a payment SDK's result map, read under the keys resultStatus, result
 * and memo. A null map leaves all three fields null, and any missing key leaves its own field
 * null.
 */
package cn.bridaren.shuidi.pay;

import java.util.Map;

/**
 * 支付宝支付结果：resultStatus、result、memo
 */
public class PayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
