// Stand-in for the UnionPay SDK's payment screen (a billing stand-in): there is no UnionPay here, so
// it answers "cancel" at once unless a test's own call set the next answer.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Finishes with RESULT_OK and the extra "pay_result" (success, fail or cancel).
 */
public class PayActivity extends Activity {
    private static String nextResult;

    /**
     * Test hook: the next payment answers this ("success" or "fail") instead of "cancel".
     */
    public static synchronized void setNextResult(String payResult) {
        nextResult = payResult;
    }

    private static synchronized String takeResult() {
        String result = nextResult != null ? nextResult : "cancel";
        nextResult = null;
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("pay_result", takeResult()));
        finish();
    }
}
