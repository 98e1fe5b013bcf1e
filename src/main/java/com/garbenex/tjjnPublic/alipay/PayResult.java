package com.garbenex.tjjnPublic.alipay;

import java.util.Map;

/**
 * The map that PayTask.payV2 returns: resultStatus ("9000" paid, "6001" cancelled by the user,
 * others failed), result (the signed result text) and memo (a note for the user).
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
