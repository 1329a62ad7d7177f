/*
 * Shows the user's personal center: phone, name, balance and a status row with certification and
 * deposit steps, plus links to the wallet, records, guide, about page and logout. On create it
 * renders from values cached in AppPrefs. While started, it registers with the UserManager
 * singleton and asks for fresh user info. A successful reply comes back through runOnUiThread and
 * updateView into updateUserInfo, which picks icons, texts and the status row's click target from
 * userStatus and depositStatus. A broadcast with action submit_authentication_success closes the
 * screen, and logging out blanks the stored token and finishes.
 */
package com.belleto.youcab.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belleto.youcab.AppPrefs;
import com.belleto.youcab.BaseActivity;
import com.belleto.youcab.Logger;
import com.belleto.youcab.R;
import com.belleto.youcab.ServerConfig;
import com.belleto.youcab.api.model.UserInfo;
import com.belleto.youcab.pay.deposit.view.PayDepositActivity;
import com.belleto.youcab.record.order.OrderRecordListActivity;
import com.belleto.youcab.record.peccancy.PeccancyListActivity;
import com.belleto.youcab.util.CommonUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import cn.solvavan.app.ui.activity.AboutUsActivity;

public class PersonalCenterActivity extends BaseActivity implements View.OnClickListener, UserInfoListener {

    private ImageView actionBack, statusCertifiedIcon, depositPaymentIcon, useCarIcon;
    /**
     * toast is a TextView that CommonUtils.showFloatingTip uses as the target for network and
     * error tips; it is not an Android Toast.
     */
    private TextView actionTitle, toast, myBalanceText, userStateText, userName, userPhone, notCertifiedPhone, statusCertifiedText, depositPaymentText, useCarText;
    private SimpleDraweeView userIcon;
    private RelativeLayout myWalletView, customerNumberView, useGuideView, aboutView, userStateView, userOrderRecord, userPeccancyRecord;
    private Button logOutBtn;
    private LinearLayout certifiedView;

    /**
     * Closes this screen when a broadcast with action submit_authentication_success arrives. It is
     * registered in onCreate and unregistered in onDestroy, and the two calls must stay paired
     * because unregistering a receiver that was never registered throws.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);
        actionBack = (ImageView) findViewById(R.id.action_back);
        actionTitle = (TextView) findViewById(R.id.action_title);
        actionTitle.setText(R.string.personal_center_title);
        toast = (TextView) findViewById(R.id.toast);
        userIcon = (SimpleDraweeView) findViewById(R.id.user_icon);
        notCertifiedPhone = (TextView) findViewById(R.id.not_certified_phone);
        certifiedView = (LinearLayout) findViewById(R.id.certified_view);
        userName = (TextView) findViewById(R.id.user_name);
        userPhone = (TextView) findViewById(R.id.user_phone);
        userStateText = (TextView) findViewById(R.id.user_state_text);
        userStateView = (RelativeLayout) findViewById(R.id.user_state_view);
        statusCertifiedIcon = (ImageView) findViewById(R.id.status_certified_icon);
        statusCertifiedText = (TextView) findViewById(R.id.status_certified_text);
        depositPaymentIcon = (ImageView) findViewById(R.id.deposit_payment_icon);
        depositPaymentText = (TextView) findViewById(R.id.deposit_payment_text);
        useCarIcon = (ImageView) findViewById(R.id.use_car_icon);
        useCarText = (TextView) findViewById(R.id.use_car_text);
        myWalletView = (RelativeLayout) findViewById(R.id.my_wallet_view);
        myBalanceText = (TextView) findViewById(R.id.my_balance_text);
        customerNumberView = (RelativeLayout) findViewById(R.id.customer_number_view);
        useGuideView = (RelativeLayout) findViewById(R.id.use_guide_view);
        aboutView = (RelativeLayout) findViewById(R.id.service_about);
        userOrderRecord = (RelativeLayout) findViewById(R.id.user_order_record);
        userOrderRecord.setOnClickListener(this);
        userPeccancyRecord = (RelativeLayout) findViewById(R.id.user_peccancy_record);
        userPeccancyRecord.setOnClickListener(this);
        logOutBtn = (Button) findViewById(R.id.log_out);
        // Fills the views from cached AppPrefs values so the screen has content before any network
        // reply. It must run after every findViewById above, because updateUserInfo writes to most
        // of those views.
        updateViewForLocalData();
        actionBack.setOnClickListener(this);
        myWalletView.setOnClickListener(this);
        customerNumberView.setOnClickListener(this);
        useGuideView.setOnClickListener(this);
        aboutView.setOnClickListener(this);
        // This replaces any click listener that updateViewForLocalData just put on the status row.
        // Until the first network update arrives, a tap on the row always opens
        // AuthenticationActivity through onClick.
        userStateView.setOnClickListener(this);
        logOutBtn.setOnClickListener(this);
        registerReceiver(broadcastReceiver, new IntentFilter("submit_authentication_success"));
    }

    /**
     * Dispatches taps by view id for the listeners set in onCreate. The status row reaches its
     * case only while this activity is still the row's listener, because updateUserInfo installs
     * anonymous listeners for most states.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
            case R.id.my_wallet_view:
                intent = new Intent(PersonalCenterActivity.this,MyWalletActivity.class);
                startActivity(intent);
                break;
            case R.id.customer_number_view:
                CommonUtils.showCustomerServiceDialog(this);
                break;
            case R.id.use_guide_view:
                intent = new Intent(PersonalCenterActivity.this, WebViewActivity.class);
                // Extra value 2 makes WebViewActivity load the user_usage page under the API base
                // URL, with the usage agreement title.
                intent.putExtra("webView",2);
                startActivity(intent);
                break;
            case R.id.service_about:
                intent = new Intent(PersonalCenterActivity.this,AboutUsActivity.class);
                startActivity(intent);
                break;
            case R.id.user_state_view:
                intent = new Intent(PersonalCenterActivity.this, AuthenticationActivity.class);
                startActivity(intent);
                break;
            case R.id.user_order_record:
                intent = new Intent(PersonalCenterActivity.this,OrderRecordListActivity.class);
                startActivity(intent);
                break;
            case R.id.user_peccancy_record:
                intent = new Intent(PersonalCenterActivity.this,PeccancyListActivity.class);
                startActivity(intent);
                break;
            case R.id.log_out:
                showLogoutDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onNetDisConnected() {
        super.onNetDisConnected();
        CommonUtils.showFloatingTip(toast, getString(R.string.please_check_network_settings));
    }

    @Override
    protected void onNetReConnected() {
        super.onNetReConnected();
        // Refetches as soon as connectivity returns. The result reaches this screen only while it
        // is the registered UserManager listener, which is between onStart and onStop.
        getUserInfo();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // UserManager holds one listener, and addListener clears its list first, so this replaces
        // whichever screen was registered before. Android runs the next screen's onStart before
        // the previous screen's onStop, and removeListener removes only its own instance, so the
        // newer screen stays registered.
        UserManager.getInstance().addListener(this);
        // isNetCurrentConnected is inherited. When the device is offline no request is sent here,
        // and onNetReConnected triggers the fetch later instead.
        if (isNetCurrentConnected) {
            getUserInfo();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // After this, replies from UserManager's periodic timer no longer reach this screen until
        // the next onStart.
        UserManager.getInstance().removeListener(this);
    }

    @Override
    public void onUserInfoUpdateSuccess(final UserInfo userInfo) {
        // UserManager calls listeners on whichever thread delivered the reply, and
        // notifyUserInfoFail can run on its Timer thread. View work is therefore moved onto the UI
        // thread here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateView(userInfo);
            }
        });

    }

    @Override
    public void onUserInfoUpdateFail(String error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The error string is ignored, whether it is a server code, "666" or "un Login".
                // Every failure shows the same network-error tip.
                CommonUtils.showFloatingTip(toast, getString(R.string.common_net_error_remind));
            }
        });
    }

    /**
     * Only starts the request. The outcome arrives later and asynchronously through
     * onUserInfoUpdateSuccess or onUserInfoUpdateFail.
     */
    private void getUserInfo() {
        Logger.log("getUserInfo!");
        UserManager.getInstance().updateUserInfo();
    }

    private void showLogoutDialog() {
        // Logging out only blanks the token, and the phone number and other cached prefs stay in
        // place. UserManager.isLoggedIn then returns false, so later refreshes report "un Login"
        // instead of sending a request.
        new AlertDialog.Builder(this).setTitle(R.string.log_out_dialog_title).setMessage(R.string.log_out_dialog_message)
                .setPositiveButton(R.string.log_out_btn_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppPrefs.getInstance().setToken("");
                        dialog.dismiss();
                        finish();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    // depositStatus: 0 not started, 1 finished, 2 deposit refund in progress
    private void updateUserInfo(int status, int depositStatus, String userNameText) {
        // Each case changes only the views it touches, and any view left unset keeps what an
        // earlier call wrote. The outcome therefore depends on the previous state as well as the
        // current one. Status 0 changes nothing at all. Values outside 0 to 4 only make a tap on
        // the row refetch user info.
        switch (status) {
            case 0:
                break;
            case 1:
                switch (depositStatus){
                    case 0:
                        depositPaymentIcon.setImageResource(R.mipmap.unstart_icon);
                        break;
                    case 1:
                        depositPaymentIcon.setImageResource(R.mipmap.finished_icon);
                        break;
                    case 2:
                        userStateView.setVisibility(View.VISIBLE);
                        depositPaymentIcon.setImageResource(R.mipmap.in_progress_icon);
                        depositPaymentText.setTextColor(getResources().getColor(R.color.auxiliary_black_color));
                        depositPaymentText.setText(R.string.deposit_refund_in);
                        break;
                    default:
                        break;
                }
                // For status 1, every deposit value, including unknown ones, sends a tap on the
                // row to AuthenticationActivity. The certification icon and text are left as they
                // were.
                userStateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(PersonalCenterActivity.this, AuthenticationActivity.class);
                        startActivity(intent);
                    }
                });
                break;
            case 2:
                // Status 2 shows the in-progress icon with the auditing text before the deposit
                // value is handled.
                statusCertifiedIcon.setImageResource(R.mipmap.in_progress_icon);
                statusCertifiedText.setTextColor(getResources().getColor(R.color.auxiliary_black_color));
                statusCertifiedText.setText(R.string.auditing);
                // With status 2, the deposit value picks the tap target: 0 opens
                // PayDepositActivity, and 1 or 2 open BeenSubmittedActivity. Any other value keeps
                // whatever listener the row already had.
                switch (depositStatus) {
                    case 0:
                        depositPaymentIcon.setImageResource(R.mipmap.unstart_icon);
                        userStateView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(PersonalCenterActivity.this, PayDepositActivity.class);
                                startActivity(intent);
                            }
                        });
                        break;
                    case 1:
                        depositPaymentIcon.setImageResource(R.mipmap.finished_icon);
                        userStateView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(PersonalCenterActivity.this, BeenSubmittedActivity.class);
                                startActivity(intent);
                            }
                        });
                        break;
                    case 2:
                        userStateView.setVisibility(View.VISIBLE);
                        depositPaymentIcon.setImageResource(R.mipmap.in_progress_icon);
                        depositPaymentText.setTextColor(getResources().getColor(R.color.auxiliary_black_color));
                        depositPaymentText.setText(R.string.deposit_refund_in);
                        userStateView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(PersonalCenterActivity.this, BeenSubmittedActivity.class);
                                startActivity(intent);
                            }
                        });
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                statusCertifiedIcon.setImageResource(R.mipmap.finished_icon);
                userStateText.setText(R.string.personal_center_user_state_text);
                // The name is written even when it is empty; the visibility switch below decides
                // whether it is seen.
                userName.setText(userNameText);
                // With no name, the plain phone line replaces the name-and-phone block. Both views
                // were filled with the phone in updateViewForLocalData.
                if (TextUtils.isEmpty(userNameText)) {
                    certifiedView.setVisibility(View.GONE);
                    notCertifiedPhone.setVisibility(View.VISIBLE);
                }else{
                    notCertifiedPhone.setVisibility(View.GONE);
                    certifiedView.setVisibility(View.VISIBLE);
                }
                // With status 3, deposit 0 sends taps to PayDepositActivity, 1 hides the whole
                // row, and 2 shows the refund text and sends taps to MyWalletActivity.
                switch (depositStatus) {
                    case 0:
                        depositPaymentIcon.setImageResource(R.mipmap.unstart_icon);
                        userStateView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(PersonalCenterActivity.this, PayDepositActivity.class);
                                startActivity(intent);
                            }
                        });
                        break;
                    case 1:
                        depositPaymentIcon.setImageResource(R.mipmap.finished_icon);
                        // The row is made GONE only here, with status 3 and deposit 1, and made
                        // VISIBLE only when depositStatus is 2. Once hidden, it reappears only
                        // after a later call with depositStatus 2.
                        userStateView.setVisibility(View.GONE);
                        break;
                    case 2:
                        userStateView.setVisibility(View.VISIBLE);
                        depositPaymentIcon.setImageResource(R.mipmap.in_progress_icon);
                        depositPaymentText.setTextColor(getResources().getColor(R.color.auxiliary_black_color));
                        depositPaymentText.setText(R.string.deposit_refund_in);
                        userStateView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(PersonalCenterActivity.this, MyWalletActivity.class);
                                startActivity(intent);
                            }
                        });
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                statusCertifiedIcon.setImageResource(R.mipmap.unstart_icon);
                statusCertifiedText.setText(R.string.personal_center_user_verification);
                statusCertifiedText.setTextColor(getResources().getColor(R.color.auxiliary_grey_color));
                // Status 4 always routes taps to AuthenticationActivity, set before the deposit
                // switch, whatever the deposit value.
                userStateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(PersonalCenterActivity.this, AuthenticationActivity.class);
                        startActivity(intent);
                    }
                });
                switch (depositStatus){
                    case 0:
                        depositPaymentIcon.setImageResource(R.mipmap.unstart_icon);
                        break;
                    case 1:
                        depositPaymentIcon.setImageResource(R.mipmap.finished_icon);
                        break;
                    case 2:
                        userStateView.setVisibility(View.VISIBLE);
                        depositPaymentIcon.setImageResource(R.mipmap.in_progress_icon);
                        depositPaymentText.setTextColor(getResources().getColor(R.color.auxiliary_black_color));
                        depositPaymentText.setText(R.string.deposit_refund_in);
                        break;
                    default:
                        break;
                }
                // Clears the reload flag in AppPrefs. This happens for cached and fetched data
                // alike, because both updateViewForLocalData and updateView end in this method.
                AppPrefs.getInstance().setReload(false);
                break;
            default:
                userStateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getUserInfo();
                    }
                });
                break;
        }
    }

    private void updateView(final UserInfo userInfo) {
        // The update runs later, as a message posted to ServerConfig.getUiHandler(), not inline
        // inside the caller's runOnUiThread Runnable.
        ServerConfig.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                int userStatus = userInfo.getUserStatus();
                int depositStatus = userInfo.getDepositStatus();
                float balance = userInfo.getBalance();
                String userNameText = userInfo.getUserName();
                // The fetched balance is formatted by CommonUtils.formatFloatNoZero into the
                // my_balance_text placeholder. This method writes nothing back to AppPrefs.
                myBalanceText.setText(getString(R.string.my_balance_text, CommonUtils.formatFloatNoZero(balance)));
                updateUserInfo(userStatus, depositStatus, userNameText);
            }
        });
    }

    private void updateViewForLocalData() {
        String phone = AppPrefs.getInstance().getPhoneNumber();
        notCertifiedPhone.setText(phone);
        userPhone.setText(phone);
        // Balance, name, userStatus and depositStatus are all read from AppPrefs. What shows first
        // is whatever was last stored there, until getUserInfo's reply replaces it.
        float balance = AppPrefs.getInstance().getBalance();
        myBalanceText.setText(getString(R.string.my_balance_text, CommonUtils.formatFloatNoZero(balance)));
        String userNameText = AppPrefs.getInstance().getUserName();
        updateUserInfo(AppPrefs.getInstance().getUserStatus(),AppPrefs.getInstance().getDepositStatus(), userNameText);
    }
}
