/*
 * Shows the deposit amount fetched from DepositManager and lets the user pay it. onCreate
 * registers a pay listener, requests the deposit info and registers a receiver for the
 * "pay_deposit_success" broadcast, and onDestroy undoes the listener and the receiver. The info
 * callbacks switch between the success and failed layouts and store the fee. The pay button sends
 * that fee with pay type 1, and the pay callbacks either start payment or turn an error code into
 * a tip, a toast or a screen change. The broadcast from the success screen closes this one.
 */
package com.belleto.youcab.pay.deposit.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belleto.youcab.BaseActivity;
import com.belleto.youcab.Logger;
import com.belleto.youcab.R;
import com.belleto.youcab.pay.deposit.DepositInfoListener;
import com.belleto.youcab.pay.deposit.DepositManager;
import com.belleto.youcab.pay.deposit.DepositPayListener;
import com.belleto.youcab.util.CommonUtils;

public class PayDepositActivity extends BaseActivity{

    private ImageView actionBack;
    private TextView actionTitle;
    private TextView depositText;
    private Button payDepositBtn;
    /**
     * Last fee passed to onDepositLoaded, sent unchanged with the pay request; it stays 0 until
     * the first load.
     */
    private float payFee;
    private int paytype;
    private TextView toast;
    private LinearLayout successLayout;
    private LinearLayout failedLayout;
    private Button retryBtn;


    /**
     * Receives the outcome of requestPayOrder; set on DepositManager in onCreate and cleared in
     * onDestroy, so results only arrive while this screen exists.
     */
    private DepositPayListener queryDepositPayInfoListener = new DepositPayListener() {
        @Override
        public void onPaySuccess() {
            dismissWaitingDialog();
            // Type 1 here is the same value the pay button stores in paytype before requesting the
            // order.
            DepositManager.getInstance().startPay(1);
        }

        @Override
        public void onPayFail(String errorCode) {
            dismissWaitingDialog();
            // Codes "1013", "1014" and any unlisted code show the same floating tip. "1021" and
            // "1023" toast and close. "1012" opens the success screen, whose broadcast then
            // finishes this activity through the receiver. "net error" is the string the order
            // queries use for a failed request.
            switch (errorCode) {
                case "1014":
                case "1013":
                    CommonUtils.showFloatingTip(toast,getString(R.string.order_get_param_fail));
                    break;
                case "1021":
                    Toast.makeText(PayDepositActivity.this,R.string.deposit_paid,Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case "1012":
                    startActivity(new Intent(PayDepositActivity.this,PayDepositSuccessActivity.class));
                    break;
                case "1023":
                    Toast.makeText(PayDepositActivity.this,R.string.refund_error_refunding,Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case "net error":
                    CommonUtils.showFloatingTip(toast,getString(R.string.common_net_error_remind));
                    break;
                default:
                    CommonUtils.showFloatingTip(toast, getString(R.string.order_get_param_fail));
                    break;
            }
        }
    };

    private DepositInfoListener queryDepositInfoListener = new DepositInfoListener() {

        @Override
        public void onDepositLoaded(final float fee) {
            payFee = fee;
            CommonUtils.dismissLoadingDialog();
            // A fee of 0 or less still updates payFee and dismisses the loading dialog, but
            // neither layout is changed.
            if(fee > 0){
                // View changes go through runOnUiThread so they run on the UI thread whichever
                // thread calls this.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        failedLayout.setVisibility(View.GONE);
                        successLayout.setVisibility(View.VISIBLE);
                        // Concatenating with "" turns the float into text, so a fee of 99f shows
                        // as "99.0".
                        depositText.setText(fee + "");
                        payDepositBtn.setText(getString(R.string.pay_deposit_btn_text,fee + ""));
                    }
                });
            }
        }

        @Override
        public void onDepositFail(String error) {
            CommonUtils.dismissLoadingDialog();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The failed layout holds the retry button, which requests the deposit info
                    // again.
                    successLayout.setVisibility(View.GONE);
                    failedLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_deposit);
        initLayout();
        // Dismissed by whichever info callback answers first.
        CommonUtils.showLoadingDialog(this);
        // Set before any pay request is possible, so a result always has somewhere to go.
        DepositManager.getInstance().setPayListener(queryDepositPayInfoListener);
        DepositManager.getInstance().requestDepositInfo(queryDepositInfoListener);
        // Must be paired with the unregister in onDestroy; unregistering a receiver that was never
        // registered throws.
        listenPayResultFinish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keeps DepositManager from calling into this activity after it is destroyed.
        DepositManager.getInstance().clearPayListener();
        cancelListenPayResultFinish();
    }


    private void initLayout(){
        actionBack = (ImageView) findViewById(R.id.action_back);
        actionTitle = (TextView)findViewById(R.id.action_title);
        actionTitle.setText(R.string.pay_deposit_title);
        toast = (TextView) findViewById(R.id.toast);
        depositText = (TextView)findViewById(R.id.deposit_text);
        payDepositBtn = (Button) findViewById(R.id.btn_pay_deposit);
        successLayout = (LinearLayout)findViewById(R.id.success_layout);
        failedLayout = (LinearLayout)findViewById(R.id.failed_layout);
        retryBtn = (Button)findViewById(R.id.btn_retry);
        actionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        payDepositBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only pay type 1 is offered from this screen.
                paytype = 1;
                // Closed by either pay callback.
                showWaitingDialog();
                DepositManager.getInstance().requestPayOrder(paytype , payFee);
            }
        });
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the loading dialog again because the info callbacks dismiss it.
                CommonUtils.showLoadingDialog(PayDepositActivity.this);
                DepositManager.getInstance().requestDepositInfo(queryDepositInfoListener);
            }
        });
    }

    private void listenPayResultFinish() {
        Logger.log("registerReceiver PAY_DEPOSIT_SUCCESS_ACTION");
        // The action string must match the one PayDepositSuccessActivity sends.
        registerReceiver(broadcastReceiver, new IntentFilter("pay_deposit_success"));
    }

    private void cancelListenPayResultFinish() {
        unregisterReceiver(broadcastReceiver);
        Logger.log("unregisterReceiver PAY_DEPOSIT_SUCCESS_ACTION");
    }

    /**
     * Any broadcast matching the filter closes this screen.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

}
