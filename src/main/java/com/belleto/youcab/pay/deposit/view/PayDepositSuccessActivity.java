/*
 * Confirms a paid deposit and sets the next step from the user's stored status. onCreate binds the
 * views and sends the "pay_deposit_success" broadcast, which makes a registered PayDepositActivity
 * finish, so going back skips the payment screen. onStart reads the status from AppPrefs and sets
 * the warning icon, the description, the button text and the button's action. Statuses 0, 1 and 4
 * lead to authentication, status 3 leads to the main screen, and any other status only closes this
 * screen.
 */
package com.belleto.youcab.pay.deposit.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belleto.youcab.AppPrefs;
import com.belleto.youcab.MainActivity;
import com.belleto.youcab.R;
import com.belleto.youcab.user.AuthenticationActivity;

public class PayDepositSuccessActivity extends AppCompatActivity{

    private ImageView actionBack;
    private TextView actionTitle;
    private ImageView noAuthenticationWarning;
    private TextView payDepositSuccessDesc;
    private Button payDepositSuccessBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_deposit_success);
        actionBack = (ImageView) findViewById(R.id.action_back);
        actionTitle = (TextView)findViewById(R.id.action_title);
        actionTitle.setText(R.string.pay_deposit_title);
        noAuthenticationWarning = (ImageView)findViewById(R.id.pay_deposit_success_no_authentication_warning);
        payDepositSuccessDesc = (TextView)findViewById(R.id.pay_deposit_success_desc);
        payDepositSuccessBtn = (Button)findViewById(R.id.btn_pay_deposit_success);
        actionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Sent once per creation; PayDepositActivity filters on the same action string.
        sendBroadcast(new Intent().setAction("pay_deposit_success"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Read in onStart, so the status is checked again each time the screen becomes visible.
        int userStatus = AppPrefs.getInstance().getUserStatus();
        switch (userStatus) {
            // Statuses 0, 1 and 4 share one branch: show the warning and send the user to
            // AuthenticationActivity, closing this screen.
            case 0:
            case 1:
            case 4:
                noAuthenticationWarning.setVisibility(View.VISIBLE);
                payDepositSuccessDesc.setText(R.string.pay_deposit_success_no_authentication_desc);
                payDepositSuccessBtn.setText(R.string.pay_deposit_success_no_authentication_btn_text);
                payDepositSuccessBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(PayDepositSuccessActivity.this, AuthenticationActivity.class));
                        finish();
                    }
                });
                break;
            // Status 3: FLAG_ACTIVITY_CLEAR_TOP brings back a MainActivity already in the task and
            // removes the activities above it.
            case 3:
                noAuthenticationWarning.setVisibility(View.GONE);
                payDepositSuccessDesc.setText(R.string.pay_deposit_success_desc);
                payDepositSuccessBtn.setText(R.string.personal_center_use_car);
                payDepositSuccessBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(PayDepositSuccessActivity.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                });
                break;
            // Any other status, for example 2, gets no warning, and the button only closes this
            // screen.
            default:
                noAuthenticationWarning.setVisibility(View.GONE);
                payDepositSuccessDesc.setText(R.string.pay_deposit_success_desc);
                payDepositSuccessBtn.setText(R.string.been_submitted_btn);
                payDepositSuccessBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
        }
    }
}
