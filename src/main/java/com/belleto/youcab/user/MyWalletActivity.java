/*
 * Shows the user's wallet (balance, deposit state and a selectable list of recharge amounts) and
 * starts the recharge and deposit-refund flows. Each onStart registers with UserManager and
 * requests user info. On success, updateView fills the balance and deposit section, then
 * getPaymentList asks RechargeManager for the amount list, which becomes the adapter. A recharge
 * goes queryPayInfo, then onQueryInfoSuccess, then startPay, and refund results arrive through the
 * DepositManager listener set in onCreate. Listeners on these singletons are removed in onStop and
 * onDestroy, and any load failure swaps the content for a failure layout with a retry button.
 */
package com.belleto.youcab.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belleto.youcab.BaseActivity;
import com.belleto.youcab.R;
import com.belleto.youcab.ServerConfig;
import com.belleto.youcab.AppPrefs;
import com.belleto.youcab.api.model.Payment;
import com.belleto.youcab.api.model.UserInfo;
import com.belleto.youcab.pay.deposit.DepositManager;
import com.belleto.youcab.pay.deposit.RefundListener;
import com.belleto.youcab.pay.deposit.view.PayDepositActivity;
import com.belleto.youcab.pay.order.view.PayOrderActivity;
import com.belleto.youcab.pay.recharge.RechargeListener;
import com.belleto.youcab.pay.recharge.RechargeManager;
import com.belleto.youcab.record.trade.TradeRecordListActivity;
import com.belleto.youcab.util.CommonUtils;
import com.belleto.youcab.view.ListViewForScrollView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * 我的钱包页面
 */
public class MyWalletActivity extends BaseActivity implements UserInfoListener {

    private ImageView actionBack;
    private TextView actionTitle;
    private TextView toast;//提示信息

    private LinearLayout payOrReturnLayout;
    private TextView myBalance;//我的余额
    private ListViewForScrollView paymentListView;//充值列表
    private CheckBox readRechargeProtocolCheckbox;//阅读并同意协议
    private TextView readRechargeProtocolText;//查看充值协议
    private Button rechargeBtn;//充值按钮
    private TextView myDeposit;//我的押金
    private TextView payOrReturnDeposit;//交押金或退押金
    private LinearLayout payOrReturnDepositView;
    private LinearLayout failedLayout;//加载失败布局
    private TextView failedTitle;
    private TextView failedMessage;
    private Button btnRetry;
    private LinearLayout depositRefundInLayout;//押金退款中布局
    private Button myWalletOkBtn;//确定按钮

    /**
     * Null until the payment list has loaded; the recharge button, list clicks and
     * onNetReConnected treat null as "list not loaded yet".
     */
    private PaymentListAdapter adapter;
    /**
     * Read from the "isFromPayOrder" extra; when true, both the back arrow and the back key reopen
     * PayOrderActivity before finishing instead of only finishing.
     */
    private boolean isFromPayOrder;

    /**
     * Kept as a field so the cancel button and both refund callbacks can dismiss the dialog built
     * in showReturnDepositDialog; each call replaces it with a new dialog.
     */
    private AlertDialog returnDepositDialog;

    private TextView actionRight;//交易记录

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        isFromPayOrder = getIntent().getBooleanExtra("isFromPayOrder", false);
        actionBack = (ImageView) findViewById(R.id.action_back);
        actionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFromPayOrder) {
                    startActivity(new Intent(MyWalletActivity.this, PayOrderActivity.class));
                    MyWalletActivity.this.finish();
                } else {
                    MyWalletActivity.this.finish();
                }
            }
        });
        actionTitle = (TextView) findViewById(R.id.action_title);
        actionTitle.setText(R.string.personal_center_my_wallet);

        actionRight = (TextView) findViewById(R.id.action_right);
        actionRight.setVisibility(View.VISIBLE);
        actionRight.setText(R.string.personal_center_transaction_record);//交易记录
        actionRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyWalletActivity.this, TradeRecordListActivity.class));
            }
        });

        toast = (TextView) findViewById(R.id.my_wallet_toast);
        payOrReturnLayout = (LinearLayout) findViewById(R.id.pay_or_return_layout);
        myBalance = (TextView) findViewById(R.id.my_balance);
        // Placeholder "0" values for balance, button and deposit until user info and the payment
        // list arrive.
        myBalance.setText(getString(R.string.my_balance_text, "0"));
        paymentListView = (ListViewForScrollView) findViewById(R.id.payment_list);
        paymentListView.setFocusable(false);
        readRechargeProtocolCheckbox = (CheckBox) findViewById(R.id.read_recharge_protocol_checkbox);
        readRechargeProtocolText = (TextView) findViewById(R.id.read_recharge_protocol_text);
        readRechargeProtocolText.setText(getRechargeProtocolText());
        rechargeBtn = (Button) findViewById(R.id.recharge_btn);
        rechargeBtn.setText(getString(R.string.recharge_btn_text, "0"));
        myDeposit = (TextView) findViewById(R.id.my_deposit);
        myDeposit.setText(getString(R.string.my_deposit, String.valueOf(0)));
        payOrReturnDeposit = (TextView) findViewById(R.id.pay_or_return_deposit);
        payOrReturnDepositView = (LinearLayout) findViewById(R.id.pay_or_return_deposit_view);
        failedLayout = (LinearLayout) findViewById(R.id.failed_layout);
        failedTitle = (TextView) findViewById(R.id.failed_title);
        failedMessage = (TextView) findViewById(R.id.failed_message);
        btnRetry = (Button) findViewById(R.id.btn_retry);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry does nothing while offline, so the failure layout stays until a click
                // happens with network available.
                if (CommonUtils.isNetworkAvailable()) {
                    getUserInfo();
                }
            }
        });

        depositRefundInLayout = (LinearLayout) findViewById(R.id.deposit_refund_in_layout);
        myWalletOkBtn = (Button) findViewById(R.id.my_wallet_ok_btn);

        // Refund results can arrive only while this listener is registered; onDestroy clears it.
        DepositManager.getInstance().setRefundListener(refundDepositListener);

        readRechargeProtocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        paymentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null) {
                    // Moving the selection and calling notifyDataSetChanged redraws every row's
                    // icon; the button then shows the newly selected amount, e.g. picking a 50
                    // item sets recharge_btn_text with "50".
                    adapter.setSelectPosition(position);
                    adapter.notifyDataSetChanged();
                    Payment payment = adapter.getRechargeInfo();
                    rechargeBtn.setText(getString(R.string.recharge_btn_text, CommonUtils.formatFloatNoZero(payment.getMoney())));
                }
            }
        });

        // The agreement flag is reset to checked each time the activity is created, so onStart and
        // onListSuccess enable the recharge button unless the user unticks the box.
        AppPrefs.getInstance().setChecked(true);

        readRechargeProtocolCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Persisted so that onStart and onListSuccess reapply the same enabled state after
                // a reload.
                AppPrefs.getInstance().setChecked(isChecked);
                if (isChecked) {
                    rechargeBtn.setEnabled(true);
                } else {
                    rechargeBtn.setEnabled(false);
                }
            }
        });

        readRechargeProtocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens WebViewActivity with "webView" set to 1; refund confirmation links use 6
                // together with a "webViewUrl" extra.
                Intent intent = new Intent(MyWalletActivity.this, WebViewActivity.class);
                intent.putExtra("webView", 1);
                startActivity(intent);
            }
        });

        rechargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pay flow: queryPayInfo(1, paymentId) leads to onQueryInfoSuccess, which calls
                // startPay(1). The loading dialog shown here is dismissed in either query
                // callback. With no adapter, no amount is selectable, so only the network tip is
                // shown.
                if (adapter != null) {
                    CommonUtils.showLoadingDialog(MyWalletActivity.this);
                    Payment payment = adapter.getRechargeInfo();
                    RechargeManager.getInstance().queryPayInfo(1, payment.getPaymentId());
                } else {
                    CommonUtils.showFloatingTip(toast, getString(R.string.common_net_error_remind));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both managers are singletons, so clearing their listeners stops callbacks into a
        // destroyed activity.
        DepositManager.getInstance().clearRefundListener();
        RechargeManager.getInstance().clearListener();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the back arrow: coming from the pay-order screen returns there, otherwise the
        // activity just finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isFromPayOrder) {
                startActivity(new Intent(MyWalletActivity.this, PayOrderActivity.class));
                MyWalletActivity.this.finish();
            } else {
                MyWalletActivity.this.finish();
            }
        }
        return false;
    }

    @Override
    protected void onNetDisConnected() {
        super.onNetDisConnected();
        CommonUtils.showFloatingTip(toast, getString(R.string.common_net_error_remind));
    }

    @Override
    protected void onNetReConnected() {
        super.onNetReConnected();
        // Reloads only when the list never arrived; an already loaded screen is left as it is on
        // reconnect.
        if (adapter == null) {
            getUserInfo();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Added here and removed in onStop, so user-info updates reach this screen only while it
        // is visible.
        UserManager.getInstance().addListener(this);
        // Syncs the button with the stored agreement flag, since the box may have been toggled
        // before leaving the screen.
        if (AppPrefs.getInstance().isChecked()) {
            rechargeBtn.setEnabled(true);
        } else {
            rechargeBtn.setEnabled(false);
        }
        // Every start refreshes user info, so coming back from PayDepositActivity or
        // WebViewActivity shows the current balance and deposit state.
        if (CommonUtils.isNetworkAvailable()) {
            getUserInfo();
        } else {
            showFailLayout(getString(R.string.pay_failed_title), getString(R.string.pay_failed_desc_text));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        UserManager.getInstance().removeListener(this);
    }

    @Override
    public void onUserInfoUpdateFail(final String errorCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The callback is moved onto the UI thread before touching views; the loading
                // dialog from getUserInfo is closed here on failure.
                CommonUtils.dismissLoadingDialog();
                // "666" 表示网络失败
                if (errorCode.equals("666")) {
                    showFailLayout(getString(R.string.net_failed_title), getString(R.string.net_failed_desc_text));
                } else {
                    showFailLayout(getString(R.string.server_failed_title), getString(R.string.server_failed_desc_text));
                }
            }
        });
    }

    @Override
    public void onUserInfoUpdateSuccess(UserInfo result) {
        // The payment list is requested only after user info succeeds, so the loading dialog stays
        // up until onListSuccess or onListFail dismisses it.
        updateView(result.getDeposit(), result.getDepositStatus(), result.getBalance());
        getPaymentList();
    }

    private void getUserInfo() {
        // On success this dialog is dismissed later by the list callbacks, not by the user-info
        // callback.
        CommonUtils.showLoadingDialog(MyWalletActivity.this);
        UserManager.getInstance().updateUserInfo();
    }

    private void getPaymentList() {
        // The same listener set here also receives the later query and pay callbacks from the
        // recharge button.
        RechargeManager.getInstance().setListener(paymentProgressListener);
        RechargeManager.getInstance().queryPaymentList();
    }

    /**
     * 获取充值协议(带链接)
     */
    private CharSequence getRechargeProtocolText() {
        String allText = getString(R.string.recharge_protocol_text_all);
        String protocolText = getString(R.string.recharge_protocol_text);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(allText);
        int color = getResources().getColor(R.color.link_color);
        int startIndex = allText.indexOf(protocolText);
        int endIndex = startIndex + protocolText.length();
        spannableStringBuilder.setSpan(new ForegroundColorSpan(color), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    private void showFailLayout(final String title, final String message) {
        // Posted to the UI thread so it can be called straight from network callbacks such as
        // onListFail.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The main wallet content is hidden while the failure message is shown; updateView
                // reverses both visibilities.
                payOrReturnLayout.setVisibility(View.GONE);
                failedLayout.setVisibility(View.VISIBLE);
                failedTitle.setText(title);
                failedMessage.setText(message);
            }
        });
    }

    //退押金提醒框
    private void showReturnDepositDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.return_deposit_dialog, null);
        builder.setView(view);

        final LinearLayout returnDepositView = (LinearLayout) view.findViewById(R.id.return_deposit_dialog_view);
        Button cancelButton = (Button) view.findViewById(R.id.return_deposit_dialog_btn_cancel);
        Button okButton = (Button) view.findViewById(R.id.return_deposit_dialog_btn_ok);
        final LinearLayout returnDepositLoadingView = (LinearLayout) view.findViewById(R.id.return_deposit_dialog_loading_view);
        final SimpleDraweeView loadingIcon = (SimpleDraweeView) view.findViewById(R.id.return_deposit_loading_icon);
        Uri uri = Uri.parse("res://" + getPackageName() + "/" + R.drawable.circle_loading);
        loadingIcon.setController(Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build());
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (returnDepositDialog != null) {
                    returnDepositDialog.dismiss();
                }
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the prompt for the loading view and makes the dialog non-cancelable while
                // the refund is pending. The request fires 1000 ms later on the UI handler, and
                // its result closes the dialog through refundDepositListener.
                returnDepositView.setVisibility(View.GONE);
                returnDepositLoadingView.setVisibility(View.VISIBLE);
                returnDepositDialog.setCancelable(false);
                ServerConfig.getUiHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DepositManager.getInstance().requestRefund();
                    }
                }, 1000);
            }
        });

        returnDepositDialog = builder.create();
        returnDepositDialog.show();
    }

    private RechargeListener paymentProgressListener = new RechargeListener() {
        @Override
        public void onListSuccess(final ArrayList<Payment> paymentList) {
            MyWalletActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.dismissLoadingDialog();
                    // A new adapter starts with the first item selected, so the button text shows
                    // the first Payment's amount.
                    adapter = new PaymentListAdapter(MyWalletActivity.this, paymentList);
                    paymentListView.setAdapter(adapter);
                    Payment payment = adapter.getRechargeInfo();
                    rechargeBtn.setText(getString(R.string.recharge_btn_text, CommonUtils.formatFloatNoZero(payment.getMoney())));
                    // Reapplies the agreement flag, since the button state must match the checkbox
                    // after every list load.
                    if (AppPrefs.getInstance().isChecked()) {
                        rechargeBtn.setEnabled(true);
                    } else {
                        rechargeBtn.setEnabled(false);
                    }
                }
            });
        }

        @Override
        public void onListFail(String error) {
            CommonUtils.dismissLoadingDialog();
            showFailLayout(getString(R.string.server_failed_title), getString(R.string.server_failed_desc_text));
        }

        @Override
        public void onQueryInfoSuccess() {
            // Pay info is ready, so payment starts with the same type 1 that was passed to
            // queryPayInfo.
            RechargeManager.getInstance().startPay(1);
            CommonUtils.dismissLoadingDialog();
        }

        @Override
        public void onQueryInfoFail(String error) {
            CommonUtils.dismissLoadingDialog();
            CommonUtils.showFloatingTip(toast, getString(R.string.common_net_error_remind));
        }

        @Override
        public void onPaySuccess() {
            CommonUtils.showFloatingTip(toast, getString(R.string.recharge_success));
            // Refreshing user info updates the balance and, through onUserInfoUpdateSuccess,
            // reloads the payment list.
            getUserInfo();
        }

        @Override
        public void onPayFail(String error) {
            // An error string equal to "user cancel" gets its own tip and returns early; any other
            // error shows the generic failure tip.
            if (error.equals("user cancel")) {
                CommonUtils.showFloatingTip(toast, getString(R.string.recharge_cancel));
                return;
            }
            CommonUtils.showFloatingTip(toast, getString(R.string.recharge_fail));
        }
    };

    private void updateView(final float userDeposit, final int depositState, final float userBalance) {
        // Posted through the UI handler because it runs from the user-info callback. Each refresh
        // replaces the deposit click listener, so only the action for the current state runs.
        ServerConfig.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                failedLayout.setVisibility(View.GONE);
                payOrReturnLayout.setVisibility(View.VISIBLE);
                myBalance.setText(getString(R.string.my_balance_text, CommonUtils.formatFloatNoZero(userBalance)));
                switch (depositState) {
                    // State 0 shows a deposit of 0 whatever userDeposit holds, and its action
                    // opens PayDepositActivity.
                    case 0:
                        myDeposit.setText(getString(R.string.my_deposit, String.valueOf(0)));
                        payOrReturnDeposit.setText(R.string.pay_deposit);
                        payOrReturnDepositView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(MyWalletActivity.this, PayDepositActivity.class));
                            }
                        });
                        break;
                    // State 1 shows the deposit amount and asks for confirmation in
                    // showReturnDepositDialog before requesting a refund.
                    case 1:
                        myDeposit.setText(getString(R.string.my_deposit, CommonUtils.formatFloatNoZero(userDeposit)));
                        payOrReturnDeposit.setText(R.string.return_deposit);
                        payOrReturnDepositView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showReturnDepositDialog();
                            }
                        });
                        break;
                    // State 2 shows the same amount and label, but a click shows the waiting
                    // dialog and requests the refund at once, with no confirmation.
                    case 2:
                        myDeposit.setText(getString(R.string.my_deposit, CommonUtils.formatFloatNoZero(userDeposit)));
                        payOrReturnDeposit.setText(R.string.return_deposit);
                        payOrReturnDepositView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showWaitingDialog();
                                DepositManager.getInstance().requestRefund();
                            }
                        });
                        break;
                }
            }
        });
    }

    private RefundListener refundDepositListener = new RefundListener() {
        @Override
        public void onRefundSuccess(final String confirmLink) {
            MyWalletActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Both the waiting dialog and the confirm dialog are closed. A non-empty
                    // confirmLink opens it in WebViewActivity with "webView" 6; an empty one
                    // refreshes user info so the deposit section shows the new state.
                    dismissWaitingDialog();
                    if (returnDepositDialog != null) {
                        returnDepositDialog.dismiss();
                    }
                    if (!TextUtils.isEmpty(confirmLink)) {
                        Intent intent = new Intent(MyWalletActivity.this, WebViewActivity.class);
                        intent.putExtra("webView", 6);
                        intent.putExtra("webViewUrl", confirmLink);
                        startActivity(intent);
                    } else {
                        getUserInfo();
                    }
                }
            });
        }

        @Override
        public void onRefundFail(String errorCode, final String confirmLink) {
            MyWalletActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissWaitingDialog();
                    if (returnDepositDialog != null) {
                        returnDepositDialog.dismiss();
                    }
                }
            });
            // Codes 1022, 1024 and 1025 each show their own tip. 1023 follows the same
            // link-or-refresh handling as onRefundSuccess, and any other code shows the network
            // error tip.
            switch (errorCode) {
                case "1022":
                    CommonUtils.showFloatingTip(toast, getString(R.string.refund_error_no_deposite));
                    break;
                case "1023":
                    if (!TextUtils.isEmpty(confirmLink)) {
                        Intent intent = new Intent(MyWalletActivity.this, WebViewActivity.class);
                        intent.putExtra("webView", 6);
                        intent.putExtra("webViewUrl", confirmLink);
                        startActivity(intent);
                    } else {
                        getUserInfo();
                    }
                    break;
                case "1024":
                    CommonUtils.showFloatingTip(toast, getString(R.string.refund_error_un_giveback_car));
                    break;
                case "1025":
                    CommonUtils.showFloatingTip(toast, getString(R.string.refund_error_un_pay_order));
                    break;
                default:
                    CommonUtils.showFloatingTip(toast, getString(R.string.common_net_error_remind));
                    break;
            }
        }
    };
}
