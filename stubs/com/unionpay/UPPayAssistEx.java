// Stand-in for the UnionPay SDK's entry point (a billing stand-in): it opens the given payment
// activity, whose answer comes back to the caller's onActivityResult with request code 1.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts a UnionPay payment.
 */
public class UPPayAssistEx {
    /** The request code the payment answers with. */
    public static final int REQUEST_CODE = 1;

    /**
     * Opens {@code payActivity} for the trade number {@code tn}; {@code mode} "00" is production,
     * "01" the test environment. The answer is the extra "pay_result": success, fail or cancel.
     */
    public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId,
                                     String sysProvider, String tn, String mode) {
        Intent intent = new Intent(activity, payActivity);
        intent.putExtra("spId", spId);
        intent.putExtra("sysProvider", sysProvider);
        intent.putExtra("tn", tn);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
