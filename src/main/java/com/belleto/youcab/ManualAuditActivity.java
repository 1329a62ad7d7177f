/*
 * Shows the manual-audit screen. It has a title bar whose back arrow finishes the activity and a
 * phone-order button that hands off to the inherited callService.
 */
package com.belleto.youcab;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ManualAuditActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_audit);
        TextView title = (TextView) findViewById(R.id.action_title);
        // The title uses the use-car explanation string rather than a title of its own.
        title.setText(R.string.use_car_explain_title);
        ImageView actionBack = (ImageView) findViewById(R.id.action_back);
        actionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the activity returns to whichever screen started it.
                finish();
            }
        });
        ((Button) findViewById(R.id.btn_phone_order)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the CALL_PHONE permission first when it is missing.
                callService();
            }
        });
    }
}
