// Stand-in for the Alipay SDK's payment call (a billing stand-in): there is no Alipay here, so every
// payment answers "cancelled" (resultStatus 6001) unless a test's own call set the next answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Pays an order; to be run off the main thread.
 */
public class PayTask {
    /** The status Alipay gives when the user cancels. */
    private static final String STATUS_CANCELLED = "6001";

    private static String nextResultStatus;

    public PayTask(Activity activity) {
        // no Alipay app or page to open from the activity
    }

    /**
     * Answers a map with the keys {@code resultStatus}, {@code result} and {@code memo}.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status;
        synchronized (PayTask.class) {
            // Answers at once, ignoring orderInfo and showLoading and opening no payment page,
            // unlike Alipay's PayTask, which runs the payment and returns its real status.
            status = nextResultStatus != null ? nextResultStatus : STATUS_CANCELLED;
            nextResultStatus = null;
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", STATUS_CANCELLED.equals(status) ? "cancelled" : "");
        return result;
    }

    /**
     * Test hook: the next payV2 answers this resultStatus (e.g. "9000", paid) instead of 6001.
     */
    public static synchronized void setNextResult(String resultStatus) {
        nextResultStatus = resultStatus;
    }
}
