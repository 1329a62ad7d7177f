/*
 * Shows the fee breakdown of a finished order and lets the user pay it from account balance or by
 * WeChat. Fees come from cached checkout info or from order-info queries that a Timer repeats
 * every 30 seconds. Each result is posted to the UI thread by updateView, which stores the fee in
 * orderFee, picks a payment type in payType and enables the pay button. Pressing pay sends a query
 * through the shared OrderPayManager, and its callback opens the success screen, starts the chosen
 * payment, or shows a tip or the insufficient-balance dialog. That dialog starts UserManager's
 * update timer, and the user-info callback refreshes the balance and the selected payment type.
 */
package com.belleto.youcab.pay.order.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belleto.youcab.AppPrefs;
import com.belleto.youcab.BaseActivity;
import com.belleto.youcab.Logger;
import com.belleto.youcab.R;
import com.belleto.youcab.ServerConfig;
import com.belleto.youcab.api.model.OrderCheckOutInfo;
import com.belleto.youcab.api.model.OrderDetail;
import com.belleto.youcab.api.model.UserInfo;
import com.belleto.youcab.callback.CarControlManager;
import com.belleto.youcab.pay.order.OrderInfoCallback;
import com.belleto.youcab.pay.order.OrderPayManager;
import com.belleto.youcab.pay.order.PayStatusListener;
import com.belleto.youcab.user.MyWalletActivity;
import com.belleto.youcab.user.UserInfoListener;
import com.belleto.youcab.user.UserManager;
import com.belleto.youcab.util.CommonUtils;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

public class PayOrderActivity extends BaseActivity implements UserInfoListener {
    private Button btnPay, btnRetry;
    private TextView usedLength, usedTime, totalText, costomerService, distanceFeeTitle, timeFeeTitle, distanceFeeDesc, timeFeeDesc;
    private LinearLayout payLayout, failedLayout;
    /**
     * Read once in onCreate; when it is null, the fee comes from an order-info query instead.
     */
    private OrderCheckOutInfo orderCheckOutInfo;//订单费用信息
    private RelativeLayout payBalanceLayout, payWeiXinLayout;
    private CheckBox payBalanceCB, payWeiXinCB;
    private TextView payWeiXinText, payBalanceText, payBalanceTextInsufficient;
    private TextView actionTitle;
    /**
     * Shared OrderPayManager instance; both listeners of this screen are handed to it, and
     * onDestroy clears them.
     */
    private OrderPayManager orderPaymentProgress;
    private TextView toast;
    /**
     * Starts at 0 before any fee is shown; updateView, updateBalance and the two option rows set
     * it, and the pay button and the pay-result callback branch on it.
     */
    private int payType;//2: 余额支付, 1: 微信支付
    private TimerTask updatePriceTimerTask;
    /**
     * A new Timer is made on each start because a cancelled Timer cannot schedule again.
     */
    private Timer updatePriceTimer;
    private AlertDialog balanceInsufficientDialog;
    /**
     * Read from AppPrefs in onStart and replaced by each successful user-info update; it is
     * compared with orderFee to choose the payment type.
     */
    private float balance;
    /**
     * 请求支付结果回调
     */
    private PayStatusListener queryOrderPayInfoListener = new PayStatusListener() {
        @Override
        public void onSuccess() {
            // Polling stops first so that a timer refresh cannot redraw the fees while the screen
            // leaves or payment starts.
            stopUpdateOrderPrice();
            // For balance payment a successful query means the order is paid, so the success
            // screen opens; for any other type the query only prepares the payment, which
            // startPayByType then launches.
            if (payType == 2) {
                Intent intent = new Intent(PayOrderActivity.this, PayOrderSuccessActivity.class);
                intent.putExtra("isFromOrder", true);
                startActivity(intent);
                PayOrderActivity.this.finish();
            } else {
                orderPaymentProgress.startPayByType(payType);
            }
            dismissWaitingDialog();
        }

        @Override
        public void onFail(String reason) {
            dismissWaitingDialog();
            // For balance payment, reason "1040" opens the insufficient-balance dialog; any other
            // reason shows a generic failure tip.
            if (payType == 2) {
                if ("1040".equals(reason)) {
                    showBalanceInsufficientDialog();
                } else {
                    CommonUtils.showFloatingTip(toast, getString(R.string.pay_order_fail_remind));
                }
            } else {
                // Reasons "1005", "1014", "1013" and any unknown reason share one
                // parameter-failure tip; "1012" opens the success screen but, unlike onSuccess,
                // does not finish this activity here.
                switch (reason) {
                    case "1005":
                    case "1014":
                    case "1013":
                        CommonUtils.showFloatingTip(toast, getString(R.string.order_get_param_fail));
                        break;
                    case "1012":
                        Intent intent = new Intent(PayOrderActivity.this, PayOrderSuccessActivity.class);
                        intent.putExtra("isFromOrder", true);
                        startActivity(intent);
                        break;
                    case "net error":
                        CommonUtils.showFloatingTip(toast, getString(R.string.common_net_error_remind));
                        break;
                    default:
                        CommonUtils.showFloatingTip(toast, getString(R.string.order_get_param_fail));
                        break;

                }
            }
        }
    };
    /**
     * 请求订单基本信息回调
     */
    private OrderInfoCallback queryOrderInfoListener = new OrderInfoCallback() {
        @Override
        public void onOrderInfo(OrderDetail orderDetail) {
            dismissWaitingDialog();
            // Statuses 1 to 3 close the screen, 4 refreshes the fee view, and 5 opens the success
            // screen and closes this one; any other status only dismisses the waiting dialog.
            switch (orderDetail.getStatus()) {
                case 1:
                case 2:
                case 3:
                    PayOrderActivity.this.finish();
                    break;

                case 4:
                    // This callback may run on the Timer thread, which is why updateView posts its
                    // work to the UI handler.
                    updateView(orderDetail.getFeeTime(), orderDetail.getFeeTotal(), orderDetail.getFeeDistance(), orderDetail.getFeeDistanceUnit(), orderDetail.getFeeTimeUnit());
                    break;

                case 5:
                    Intent intent = new Intent(PayOrderActivity.this, PayOrderSuccessActivity.class);
                    intent.putExtra("isFromOrder", true);
                    startActivity(intent);
                    PayOrderActivity.this.finish();
                    break;
            }
        }

        @Override
        public void onFail(String reason) {
            dismissWaitingDialog();
            // orderFee still at -1 means no fee has ever been shown, so only then is the payment
            // layout swapped for the retry layout; a failed refresh after a fee has loaded keeps
            // the current view.
            if (orderFee < 0) {
                // Posted because this callback may arrive off the UI thread.
                ServerConfig.getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        payLayout.setVisibility(View.GONE);
                        failedLayout.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    };
    /**
     * -1 marks that no fee has loaded yet; updateView replaces it with the total fee.
     */
    private float orderFee = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("PayOrderActivity--.onCreate()");
        setContentView(R.layout.activity_pay);
        // Registered here and unregistered in onDestroy.
        listenPayResultFinish();
        ImageView backImageView = findViewById(R.id.action_back);
        backImageView.setVisibility(View.GONE);
        costomerService = findViewById(R.id.action_right);
        costomerService.setVisibility(View.VISIBLE);
        costomerService.setText(R.string.contact_customer_service_text);
        costomerService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.showCustomerServiceDialog(PayOrderActivity.this);
            }
        });

        toast = findViewById(R.id.toast);
        orderPaymentProgress = OrderPayManager.getInstance();
        actionTitle = findViewById(R.id.action_title);
        actionTitle.setText(R.string.pay_title);
        totalText = findViewById(R.id.total_text);
        usedLength = findViewById(R.id.used_length);
        usedTime = findViewById(R.id.used_time);
        distanceFeeTitle = findViewById(R.id.distance_fee_title);
        distanceFeeDesc = findViewById(R.id.distance_fee_desc);
        timeFeeTitle = findViewById(R.id.time_fee_title);
        timeFeeDesc = findViewById(R.id.time_fee_desc);

        btnPay = findViewById(R.id.btn_pay);
        // Stays disabled until updateView has a fee and a payment type.
        btnPay.setEnabled(false);
        btnPay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showWaitingDialog();
                // The listener is set before every query because the manager is shared and
                // onDestroy clears it.
                orderPaymentProgress.setListener(queryOrderPayInfoListener);
                orderPaymentProgress.queryByType(payType);
            }
        });

        payLayout = findViewById(R.id.pay_layout);
        failedLayout = findViewById(R.id.failed_layout);
        btnRetry = findViewById(R.id.btn_retry);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reuses the order-info callback, whose status 4 branch hides the failed
                // layout again.
                orderPaymentProgress.queryOrderInfo(queryOrderInfoListener);
                showWaitingDialog();
            }
        });

        payBalanceLayout = findViewById(R.id.pay_balance_layout);
        payBalanceText = findViewById(R.id.pay_balance_text);
        payBalanceTextInsufficient = findViewById(R.id.pay_balance_insufficient);
        payBalanceCB = findViewById(R.id.cb_pay_balance);

        payWeiXinCB = findViewById(R.id.cb_pay_wx);
        payWeiXinText = findViewById(R.id.pay_wx_text);
        payWeiXinLayout = findViewById(R.id.pay_wx_layout);

        //获取费用信息，如果没有费用信息，则重新请求，显示加载中
        orderCheckOutInfo = CarControlManager.getInstance().getCheckOutInfo();
        // Even with cached info, startUpdateOrderPrice below queries at once with delay 0, so the
        // cache only fills the view sooner.
        if (orderCheckOutInfo != null) {
            updateView(orderCheckOutInfo.getFeeTime(), orderCheckOutInfo.getFeeTotal(), orderCheckOutInfo.getFeeDistance(), orderCheckOutInfo.getFeeDistanceUnit(), orderCheckOutInfo.getFeeTimeUnit());
        } else {
            showWaitingDialog();
            orderPaymentProgress.queryOrderInfo(queryOrderInfoListener);
        }
        startUpdateOrderPrice();

    }

    private void listenPayResultFinish() {
        Logger.log("registerReceiver PAY_ORDER_SUCCESS_ACTION");
        // Any "pay_order_success" broadcast finishes this activity through broadcastReceiver.
        registerReceiver(broadcastReceiver, new IntentFilter("pay_order_success"));
    }

    private void cancelListenPayResultFinish() {
        unregisterReceiver(broadcastReceiver);
        Logger.log("unregisterReceiver PAY_ORDER_SUCCESS_ACTION");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.log("PayOrderActivity--.onDestroy()");
        // Detaches this screen's pay-result listener from the shared manager.
        orderPaymentProgress.clearListener();
        cancelListenPayResultFinish();
        stopUpdateOrderPrice();
        dismissWaitingDialog();
        // The balance polling started from the insufficient-balance dialog is stopped here as well
        // as in onUserInfoUpdateSuccess.
        UserManager.getInstance().stopUpdateTimer();
    }

    /**
     * 屏蔽返回键，提示用户有未支付订单
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The tip is shown for the back key only; the method returns false for every key and never
        // calls super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CommonUtils.showFloatingTip(toast, getString(R.string.your_order_unpaid_hint_text));
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.log("PayOrderActivity--.onNewIntent()");
        // startUpdateOrderPrice cancels the running timer first, so this restarts polling with an
        // immediate query rather than adding a second timer.
        startUpdateOrderPrice();
        listenPayResultFinish();
    }

    @Override
    protected void onStart() {
        Logger.log("PayOrderActivity--.onStart()");
        super.onStart();
        // Balance updates reach this screen only between onStart and onStop, when the listener is
        // registered.
        UserManager.getInstance().addListener(this);
        balance = AppPrefs.getInstance().getBalance();
        Logger.logError("payOrder", "balance ==>" + balance);
        payBalanceText.setText(getString(R.string.pay_balance_payment_text, CommonUtils.formatFloatNoZero(balance)));
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.log("PayOrderActivity--.onStop()");
        UserManager.getInstance().removeListener(this);
    }

    private void showBalanceInsufficientDialog() {
        // Runs on the UI thread because the pay-result callback may call it from another thread.
        PayOrderActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AlertDialog.Builder builder = new AlertDialog.Builder(PayOrderActivity.this);

                View view = getLayoutInflater().inflate(R.layout.balance_insufficient_dialog, null);

                final LinearLayout balanceInsufficientHintView = view.findViewById(R.id.balance_insufficient_hint_view);
                final TextView balanceInsufficientHintTitle = view.findViewById(R.id.balance_insufficient_hint_title);
                final LinearLayout balanceInsufficientLoadingView = view.findViewById(R.id.balance_insufficient_loading_view);
                builder.setView(view);
                view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // After OK, the dialog can no longer be cancelled and shows a loading
                        // view; it is dismissed only by updateBalance, after a user-info update
                        // succeeds.
                        balanceInsufficientDialog.setCancelable(false);
                        balanceInsufficientHintTitle.setVisibility(View.GONE);
                        balanceInsufficientHintView.setVisibility(View.GONE);
                        balanceInsufficientLoadingView.setVisibility(View.VISIBLE);
                        // UserManager polling starts one second later, and onUserInfoUpdateSuccess
                        // stops it.
                        ServerConfig.getUiHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                UserManager.getInstance().startUpdateTimer();
                            }
                        }, 1000);
                    }
                });
                // Kept in a field so that the OK handler and updateBalance can reach it.
                balanceInsufficientDialog = builder.create();
                balanceInsufficientDialog.show();
            }
        });
    }

    //30s更新一次订单费用
    private void startUpdateOrderPrice() {
        // Cancelling first keeps at most one Timer running when this is called again from
        // onNewIntent.
        stopUpdateOrderPrice();
        updatePriceTimerTask = new TimerTask() {
            @Override
            public void run() {
                orderPaymentProgress.queryOrderInfo(queryOrderInfoListener);
            }
        };
        updatePriceTimer = new Timer();
        // The first query runs at once and then every 30000 ms on the Timer's own thread.
        updatePriceTimer.schedule(updatePriceTimerTask, 0, 30000L);
    }

    private void stopUpdateOrderPrice() {
        if (updatePriceTimer != null) {
            // cancel discards pending runs, though a run already executing still completes.
            updatePriceTimer.cancel();
            updatePriceTimer = null;
        }
    }

    /**
     * Unlike updateView, a sufficient balance here reselects balance even if WeChat was chosen:
     * with orderFee 30, a balance of 50 sets payType 2, while 20 sets payType 1 and shows the
     * insufficient note. Before any fee loads, orderFee is -1, so any non-negative balance selects
     * balance.
     */
    private void updateBalance(final float balance) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (balanceInsufficientDialog != null) {
                    balanceInsufficientDialog.dismiss();
                }
                payBalanceText.setText(getString(R.string.pay_balance_payment_text, CommonUtils.formatFloatNoZero(balance)));
                if (balance >= orderFee) {
                    payWeiXinCB.setChecked(false);
                    payBalanceCB.setChecked(true);
                    btnPay.setText(getString(R.string.pay_button_text, getString(R.string.balance_payment_text), CommonUtils.formatFloatNoZero(orderFee)));
                    payBalanceTextInsufficient.setVisibility(View.GONE);
                    payType = 2;
                } else {
                    payBalanceCB.setChecked(false);
                    payWeiXinCB.setChecked(true);
                    btnPay.setText(getString(R.string.pay_button_text, getString(R.string.wx_payment_text), CommonUtils.formatFloatNoZero(orderFee)));
                    payBalanceTextInsufficient.setVisibility(View.VISIBLE);
                    payType = 1;
                }
            }
        });
    }

    private void updateView(final long feeTime, final float feeTotal, final int feeDistance, final float feeDistanceUnit, final float feeTimeUnit) {
        ServerConfig.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                // orderFee is written on the UI thread, where the click handlers and updateBalance
                // also read it.
                orderFee = feeTotal;
                failedLayout.setVisibility(View.GONE);
                payLayout.setVisibility(View.VISIBLE);
                usedTime.setText(CommonUtils.formatDuration(PayOrderActivity.this, feeTime));
                totalText.setText(CommonUtils.formatFloatNoZero(orderFee) + getString(R.string.price_unit));
                usedLength.setText(String.valueOf(feeDistance) + getString(R.string.distance_format));

                distanceFeeTitle.setText(getString(R.string.distance_fee_title, String.valueOf(feeDistanceUnit)));
                // Building the BigDecimals from String.valueOf avoids float rounding in the
                // product: a distance of 3 at unit 0.1 gives exactly 0.3.
                BigDecimal distanceFee = new BigDecimal(String.valueOf(feeDistance)).multiply(new BigDecimal(String.valueOf(feeDistanceUnit)));
                distanceFeeDesc.setText(CommonUtils.formatFloatNoZero(distanceFee.floatValue()) + getString(R.string.price_unit));
                timeFeeTitle.setText(getString(R.string.time_fee_title, String.valueOf(feeTimeUnit)));
                // Integer division by 1000 and then 60 drops partial minutes: a feeTime of 125000
                // gives 2, and at unit 0.5 the time fee is 1.0.
                BigDecimal timeFee = new BigDecimal(String.valueOf(feeTime / 1000 / 60)).multiply(new BigDecimal(String.valueOf(feeTimeUnit)));
                timeFeeDesc.setText(CommonUtils.formatFloatNoZero(timeFee.floatValue()) + getString(R.string.price_unit));

                // Balance is preselected (payType 2) only when it covers the whole fee, unless the
                // user has chosen WeChat (payType 1); otherwise WeChat is chosen. updateBalance
                // applies the same rule to a newly loaded balance.
                if (balance >= orderFee && payType != 1) {
                    payWeiXinCB.setChecked(false);
                    payBalanceCB.setChecked(true);
                    btnPay.setText(getString(R.string.pay_button_text, getString(R.string.balance_payment_text), CommonUtils.formatFloatNoZero(orderFee)));
                    payBalanceTextInsufficient.setVisibility(View.GONE);
                    payType = 2;
                } else {
                    payBalanceCB.setChecked(false);
                    payWeiXinCB.setChecked(true);
                    btnPay.setText(getString(R.string.pay_button_text, getString(R.string.wx_payment_text), CommonUtils.formatFloatNoZero(orderFee)));
                    payBalanceTextInsufficient.setVisibility(View.VISIBLE);
                    payType = 1;
                }

                // Tapping the balance row checks it; if the balance is below orderFee, the wallet
                // screen opens with "isFromPayOrder" and this screen finishes, leaving payType as
                // it was.
                payBalanceLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        payWeiXinCB.setChecked(false);
                        payBalanceCB.setChecked(true);
                        if (balance >= orderFee) {
                            btnPay.setText(getString(R.string.pay_button_text, getString(R.string.balance_payment_text), CommonUtils.formatFloatNoZero(orderFee)));
                            payType = 2;
                        } else {
                            Intent intent = new Intent(PayOrderActivity.this, MyWalletActivity.class);
                            intent.putExtra("isFromPayOrder", true);
                            startActivity(intent);
                            PayOrderActivity.this.finish();
                        }
                    }
                });

                // The WeChat row always sets payType 1, which updateView keeps on later fee
                // refreshes.
                payWeiXinLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        payBalanceCB.setChecked(false);
                        payWeiXinCB.setChecked(true);
                        btnPay.setText(getString(R.string.pay_button_text, getString(R.string.wx_payment_text), CommonUtils.formatFloatNoZero(orderFee)));
                        payType = 1;
                    }
                });

                // Enabled only here, once a fee and a payment type are both set.
                btnPay.setEnabled(true);
            }
        });
    }

    @Override
    public void onUserInfoUpdateSuccess(UserInfo userInfo) {
        balance = userInfo.getBalance();
        updateBalance(balance);
        // Polling stops after the first successful update, ending what the dialog's OK button
        // started.
        UserManager.getInstance().stopUpdateTimer();
    }

    @Override
    public void onUserInfoUpdateFail(String reason) {
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("onReceive() PAY_ORDER_SUCCESS_ACTION");
            // Closes this screen whenever the pay-success broadcast arrives.
            finish();
        }
    };
}
