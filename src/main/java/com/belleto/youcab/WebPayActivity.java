/*
 * Shows one of two payment pages from CheckOutActivity: the int extra chooses the title and the
 * string extra gives the page loaded through WebBaseActivity.setUrl.
 */
package com.belleto.youcab;

import android.content.Intent;
import android.os.Bundle;

/**
 * The page CheckOutActivity opens after a check-out. The int extra "webView" says whether the trip
 * is still to be paid (8) or already paid (9); the page itself comes from the "webViewUrl" extra.
 */
public class WebPayActivity extends WebBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // getIntExtra returns -1 when the extra is missing, so a missing type also takes the
        // default branch and closes the screen.
        switch (intent.getIntExtra("webView", -1)) {
            case 8:
                setTitle(getString(R.string.pay_title));
                break;
            case 9:
                setTitle(getString(R.string.pay_order_success_title));
                break;
            default:
                // Any other page type is not shown.
                finish();
                return;
        }
        // Reached only for types 8 and 9. A missing webViewUrl extra hands null to setUrl.
        setUrl(intent.getStringExtra("webViewUrl"));
    }
}
