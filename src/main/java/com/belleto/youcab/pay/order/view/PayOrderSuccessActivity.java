/*
 * Confirms a paid order and leads the user on, either back to the main screen or to the
 * questionnaire page when one is available. onCreate builds the screen and shows the evaluate
 * button only when CarControlManager holds a questionnaire URL. It ends by broadcasting
 * "pay_order_success" so the payment screen can close.
 */
package com.belleto.youcab.pay.order.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belleto.youcab.MainActivity;
import com.belleto.youcab.R;
import com.belleto.youcab.callback.CarControlManager;
import com.belleto.youcab.user.WebViewActivity;

/**
 * Shown once a ride's order is paid. It tells PayOrderActivity to finish, and offers the ride
 * questionnaire when checkout or payment left its URL in CarControlManager (WebViewActivity page 5).
 */
public class PayOrderSuccessActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_order_success);
        ((TextView) findViewById(R.id.action_title)).setText(R.string.pay_order_success_title);
        findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Button evaluateBtn = (Button) findViewById(R.id.btn_evaluate);
        // The URL is read once here; only a non-empty one makes the button visible and gives it a
        // listener, so a URL set later does not show it.
        if (!TextUtils.isEmpty(CarControlManager.getInstance().getQuestionnaireUrl())) {
            evaluateBtn.setVisibility(View.VISIBLE);
            evaluateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Extra "webView" set to 5 selects the questionnaire page; this screen
                    // finishes so back does not return to it.
                    startActivity(new Intent(PayOrderSuccessActivity.this, WebViewActivity.class).putExtra("webView", 5));
                    finish();
                }
            });
        }

        findViewById(R.id.btn_pay_order_success).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PayOrderSuccessActivity.this, MainActivity.class);
                // CLEAR_TOP closes every activity above an existing MainActivity in the task, so
                // the payment screens do not stay on the back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        // Tells PayOrderActivity to finish, whichever path opened this screen.
        sendBroadcast(new Intent().setAction("pay_order_success"));
    }
}
