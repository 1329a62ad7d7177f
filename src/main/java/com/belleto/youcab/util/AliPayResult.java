/*
 * Wraps the raw payV2 map and keeps only its "resultStatus" entry; all other entries are ignored.
 */
package com.belleto.youcab.util;

import java.util.Map;

/**
 * Reads the result map that Alipay's PayTask.payV2 returns.
 */
public class AliPayResult {
    private String resultStatus;

    /**
     * A null map leaves the status null.
     */
    public AliPayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            // A map without that key also leaves the status null, since Map.get returns null for
            // it.
            resultStatus = rawResult.get("resultStatus");
        }
    }

    /**
     * The SDK's result status, for example "6001" when the user cancelled.
     */
    public String getResultStatus() {
        return resultStatus;
    }
}
