/*
 * Holds the three entries of a pay result map, and only result has a getter.
 */
package cn.melvilix.xyou.util;

import java.util.Map;

/**
 * The result map of an app pay: resultStatus, result and memo.
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    /**
     * A key missing from the map leaves its field null, and toString then prints null for it.
     */
    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "resultStatus=" + resultStatus + ", result=" + result + ", memo=" + memo;
    }
}
