/*
 * Receives the payment result that the WeChat SDK sends back to the app and turns it into the
 * matching app screen or notification. onCreate and onNewIntent pass the incoming intent to the
 * SDK, which calls onResp. A user cancel is reported right away. Any other response picks a
 * payment object by the static orderType, attaches queryPayResultListener and asks it to check the
 * result, showing a waiting layout until the listener reports success or failure. Each outcome
 * path ends by finishing this activity; code "1" first shows a retry dialog instead.
 */
package com.belleto.youcab.wxapi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.belleto.youcab.BaseActivity;
import com.belleto.youcab.Logger;
import com.belleto.youcab.R;
import com.belleto.youcab.callback.CarControlManager;
import com.belleto.youcab.pay.deposit.DepositPay;
import com.belleto.youcab.pay.order.UnpayOrderManager;
import com.belleto.youcab.pay.order.view.PayOrderActivity;
import com.belleto.youcab.pay.order.view.PayOrderSuccessActivity;
import com.belleto.youcab.pay.deposit.view.PayDepositSuccessActivity;
import com.belleto.youcab.pay.query.BalancePay;
import com.belleto.youcab.pay.query.PayQueryDispatcher;
import com.belleto.youcab.pay.recharge.RechargeManager;
import com.belleto.youcab.pay.recharge.RechargePay;
import com.belleto.youcab.pay.wechat.WechatPayBase;
import com.belleto.youcab.pay.wechat.WechatPayListener;
import com.belleto.youcab.util.ActivityHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    /**
     * Chooses the success, failure and cancel handling for 1 (order), 2 (recharge), 3 (deposit)
     * and 6 (balance). Nothing in this class assigns it, so it must be set before the WeChat
     * response arrives; the starting value -1 falls into the default branches.
     */
    public static int orderType = -1;
    /**
     * The payment object whose result query is running, kept so the retry dialog can query again
     * and onDestroy can detach the listener; it is null when orderType matched no case.
     */
    private WechatPayBase mCurrentPaymentProgress;
    private IWXAPI api;
    private View waitingLayout;
    /**
     * Receives the outcome of checkPayResult from whichever payment object onResp picked, then
     * hides the waiting layout and routes by orderType.
     */
    private WechatPayListener queryPayResultListener = new WechatPayListener() {

        @Override
        public void onPaySuccess() {
            // The callback may arrive off the main thread, and it touches views and starts
            // activities, so the work is posted to the UI thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    waitingLayout.setVisibility(View.INVISIBLE);
                    Intent intent = new Intent();
                    // Order success also marks the checkout info with status 1 before opening the
                    // success screen; recharge and balance only notify their managers and open no
                    // screen.
                    switch (orderType) {
                    case 1:// 支付订单
                        CarControlManager.getInstance().getCheckOutInfo().setStatus(1);
                        intent.setClass(WXPayEntryActivity.this, PayOrderSuccessActivity.class);
                        intent.putExtra("isFromOrder", true);
                        startActivity(intent);
                        break;
                    case 2:
                        RechargeManager.getInstance().notifyPaySuccess();
                        break;
                    case 3:// 押金支付
                        intent.setClass(WXPayEntryActivity.this, PayDepositSuccessActivity.class);
                        startActivity(intent);
                        break;
                    case 6:
                        PayQueryDispatcher.getInstance().notifyPaySuccess();
                        break;
                    default:
                        break;
                    }
                    finish();
                }
            });
        }

        @Override
        public void onPayFail(final String code) {
            // Code "1" keeps the activity open and offers a retry, codes "-1", "2" and "3" are
            // treated as a final failure, and any other code just closes the activity without a
            // message.
            switch (code) {
            case "1":
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        waitingLayout.setVisibility(View.INVISIBLE);
                        showRetryQueryDialog();
                    }
                });
                break;
            case "-1":
            case "2":
            case "3":
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        waitingLayout.setVisibility(View.INVISIBLE);
                        // Stays empty for recharge and balance, whose managers are notified with
                        // the code instead, so the check below skips the toast for them.
                        String message = "";
                        switch (orderType) {
                        case 1:// 支付订单
                            message = getString(R.string.pay_order_fail_remind);
                            startActivity(new Intent(WXPayEntryActivity.this,
                                    PayOrderActivity.class));
                            break;
                        case 2:
                            RechargeManager.getInstance().notifyPayFail(code);
                            break;
                        case 6:
                            PayQueryDispatcher.getInstance().notifyPayFail(code);
                            break;
                        case 3:// 押金支付
                            message = getString(R.string.pay_deposit_fail_remind);
                            break;
                        default:
                            // An unmatched orderType such as -1 gets the order failure text but
                            // opens no screen.
                            message = getString(R.string.pay_order_fail_remind);
                            break;
                        }

                        if (!TextUtils.isEmpty(message)) {
                            Toast.makeText(WXPayEntryActivity.this, message, Toast.LENGTH_SHORT)
                                    .show();
                        }
                        finish();
                    }
                });
                break;

            default:
                finish();
                break;
            }

        }
    };

    /**
     * The positive button re-runs the query on the same payment object, which still holds
     * queryPayResultListener, so the retry's result comes back through the same switch. Cancelling
     * the dialog, for example with the back key, finishes the activity.
     */
    private void showRetryQueryDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.common_remind_title)
                .setMessage(R.string.retry_query_pay_restul_message)
                .setPositiveButton(R.string.retry_query_pay_restul_positive_btn,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mCurrentPaymentProgress.checkPayResult();
                                waitingLayout.setVisibility(View.VISIBLE);
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                }).create().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen together with the transparent background makes this activity show only the
        // waiting layout over the previous screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A fully transparent background keeps the screen underneath visible behind the waiting
        // layout.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.weixin_pay_progress_result_layout);
        waitingLayout = findViewById(R.id.waiting_layout);
        ActivityHelper.register(this);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // Parses the intent from WeChat and calls onReq or onResp on this activity.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the listener so a query that finishes after the activity is gone does not run
        // the callbacks that touch its views and call finish.
        if (mCurrentPaymentProgress != null) {
            mCurrentPaymentProgress.clearListener();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this response rather than the
        // one that first created the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Only payment responses matter here, so incoming requests are ignored.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of any other type are ignored and do not finish the activity.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Logger.log("payResult : errStr = " + resp.errStr + " errCode = " + resp.errCode
                    + " openId = " + resp.openId + " transaction = " + resp.transaction);
            // Only ERR_USER_CANCEL counts as a user cancel here; every other code, error codes
            // included, falls through to the server query below, so the query result alone decides
            // success or failure.
            if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                // Recharge and balance cancels are passed to their managers with "user cancel";
                // order, deposit and unknown types show a cancel toast, and only an order cancel
                // reopens the order payment screen.
                switch (orderType) {
                case 1:// 支付订单
                    Toast.makeText(this, R.string.pay_cancel_remind, Toast.LENGTH_LONG).show();
                    startActivity(new Intent(this, PayOrderActivity.class));
                    break;
                case 2:
                    RechargeManager.getInstance().notifyPayFail("user cancel");
                    break;
                case 3:// 押金支付
                    Toast.makeText(this, R.string.pay_cancel_remind, Toast.LENGTH_LONG).show();

                    break;
                case 6:
                    PayQueryDispatcher.getInstance().notifyPayFail("user cancel");
                    break;
                default:
                    Toast.makeText(this, R.string.pay_cancel_remind, Toast.LENGTH_LONG).show();
                    break;
                }
                finish();
            } else {
                // Selects which payment type's server query runs; each case takes a shared
                // instance from getInstance.
                switch (orderType) {
                case 1:// 支付订单
                    mCurrentPaymentProgress = UnpayOrderManager.getInstance();
                    break;
                case 2:// 充值
                    mCurrentPaymentProgress = RechargePay.getInstance();
                    break;
                case 3:// 押金支付
                    mCurrentPaymentProgress = DepositPay.getInstance();
                    break;
                case 6:
                    mCurrentPaymentProgress = BalancePay.getInstance();
                    break;
                default:
                    mCurrentPaymentProgress = null;
                    break;
                }

                if (mCurrentPaymentProgress != null) {
                    // The listener is attached before the query starts so a fast result is not
                    // missed.
                    mCurrentPaymentProgress.setListener(queryPayResultListener);
                    mCurrentPaymentProgress.checkPayResult();
                    waitingLayout.setVisibility(View.VISIBLE);
                } else {
                    // With no matching payment type there is nothing to query, so the activity
                    // closes without showing the waiting layout.
                    finish();
                }
            }
        }
    }
}
