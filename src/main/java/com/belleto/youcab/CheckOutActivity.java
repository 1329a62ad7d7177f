/*
 * Shows the check-out page: a description with the customer phone number coloured, and a button
 * that sends the current location to CarControlManager.checkOut and waits for checkOutListener.
 * While a request runs, the button is disabled, a progress bar shows, and isGoBack blocks both the
 * back arrow and the back key. A success, or one of two listed error codes, broadcasts
 * check_out_success and replaces this page with WebPayActivity. Other errors show a tip in the
 * toast view, and updateButton unlocks the page.
 */
package com.belleto.youcab;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.belleto.youcab.callback.CarControlManager;
import com.belleto.youcab.callback.CheckOutListener;
import com.belleto.youcab.util.CommonUtils;

public class CheckOutActivity extends BaseActivity {

    private ImageView actionBack;
    private TextView actionTitle;
    private TextView toast;
    private TextView checkOutDesc;
    private Button checkOutBtn;
    private ProgressBar checkOutProgress;
    /**
     * True when leaving is allowed; false from a button tap until updateButton's posted runnable
     * sets it back.
     */
    private boolean isGoBack = true;

    //用户当前地址的经纬度信息
    private LatLng currentLatLng;
    /**
     * lng and lat start at 0.0 and keep the last values read, so a tap with no stored location
     * resends them.
     */
    private double lng;
    private double lat;

    /**
     * Colours the part of the description equal to customer_phone_number with main_color. Example:
     * for a description 'Call 400 now' and number '400', indexOf gives 5 and the span runs from 5
     * to 8.
     */
    private CharSequence getCheckOutDesc() {
        String desc = getString(R.string.check_out_page_desc);
        String number = getString(R.string.customer_phone_number);
        SpannableStringBuilder ssb = new SpannableStringBuilder(desc);
        int fromIndex = desc.indexOf(number);
        int toIndex = fromIndex + number.length();
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_color)),
                fromIndex, toIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_out);

        actionBack = (ImageView) findViewById(R.id.action_back);
        actionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow is ignored while a check-out is pending.
                if (isGoBack) {
                    finish();
                }
            }
        });

        actionTitle = (TextView) findViewById(R.id.action_title);
        actionTitle.setText(R.string.check_out_title);
        toast = (TextView) findViewById(R.id.toast);

        checkOutDesc = (TextView) findViewById(R.id.check_out_page_desc);
        checkOutDesc.setText(getCheckOutDesc());


        checkOutBtn = (Button) findViewById(R.id.check_out_btn);
        checkOutProgress = (ProgressBar) findViewById(R.id.check_out_btn_progress);
        checkOutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locks the page before the request, so a second tap cannot send another check-out
                // until updateButton runs.
                checkOutBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_btn_normal));
                isGoBack = false;
                checkOutBtn.setEnabled(false);
                checkOutProgress.setVisibility(View.VISIBLE);
                // Reads MainActivity.mUploadLatLng at tap time; if it is null, the previous lng
                // and lat are sent, 0.0 on a first tap.
                currentLatLng = MainActivity.mUploadLatLng;
                if (currentLatLng != null) {
                    lng = currentLatLng.longitude;
                    lat = currentLatLng.latitude;
                }

                CarControlManager.getInstance().checkOut(lng,lat,checkOutListener);
            }
        });
    }

    /**
     * 还车结果的监听器
     */
    private CheckOutListener checkOutListener = new CheckOutListener() {
        // Both outcomes post their work through the UI handler. Every path that leaves the page sends the
        // "check_out_success" broadcast before opening WebPayActivity.
        @Override
        public void onCheckOutSuccess(final String status) {
            //还车成功
            ServerConfig.getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    sendBroadcast(new Intent().setAction("check_out_success"));
                    // Status "0" opens page type 9 and any other status opens type 8. Both use
                    // CarControlManager.getInstance().getQuestionnaireUrl() as the URL and then finish.
                    if (status.equals("0")) {
                        Intent checkOutInfoIntent = new Intent(CheckOutActivity.this, WebPayActivity.class);
                        checkOutInfoIntent.putExtra("webView", 9);
                        checkOutInfoIntent.putExtra("webViewUrl", CarControlManager.getInstance().getQuestionnaireUrl());
                        startActivity(checkOutInfoIntent);
                        finish();
                    } else {
                        Intent checkOutInfoIntent = new Intent(CheckOutActivity.this, WebPayActivity.class);
                        checkOutInfoIntent.putExtra("webView", 8);
                        checkOutInfoIntent.putExtra("webViewUrl", CarControlManager.getInstance().getQuestionnaireUrl());
                        startActivity(checkOutInfoIntent);
                        finish();
                    }
                }
            });
        }

        @Override
        public void onCheckOutFail(final String errorCode) {
            //还车失败
            ServerConfig.getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Codes 1016 and 1007 are handled like a check-out with page type 8:
                    // broadcast, open WebPayActivity, finish. Every other listed code only shows
                    // its tip. 1057 and 666 share common_net_error_remind, and any unlisted code
                    // shows call_customer_text.
                    switch (errorCode){
                        case "1016":
                        case "1007":
                            sendBroadcast(new Intent().setAction("check_out_success"));
                            Intent checkOutInfoIntent = new Intent(CheckOutActivity.this, WebPayActivity.class);
                            checkOutInfoIntent.putExtra("webView", 8);
                            checkOutInfoIntent.putExtra("webViewUrl", CarControlManager.getInstance().getQuestionnaireUrl());
                            startActivity(checkOutInfoIntent);
                            finish();
                            break;

                        case "1006":
                            CommonUtils.showFloatingTip(toast, getString(R.string.checkout_not_legal_area));
                            break;

                        case "1009":
                            CommonUtils.showFloatingTip(toast, getString(R.string.checkout_not_close_door));
                            break;

                        case "1010":
                            CommonUtils.showFloatingTip(toast, getString(R.string.checkout_not_close_engine));
                            break;

                        case "1011":
                            CommonUtils.showFloatingTip(toast, getString(R.string.checkout_not_close_lamp));
                            break;

                        case "1050":
                            CommonUtils.showFloatingTip(toast, getString(R.string.checkout_not_close_trunk));
                            break;

                        case "1020":
                            CommonUtils.showFloatingTip(toast, getString(R.string.checkout_not_stop_car));
                            break;

                        case "1057":
                            CommonUtils.showFloatingTip(toast, getString(R.string.common_net_error_remind));
                            break;

                        case "666":
                            CommonUtils.showFloatingTip(toast, getString(R.string.common_net_error_remind));
                            break;

                        default:
                            CommonUtils.showFloatingTip(toast, getString(R.string.call_customer_text));
                            break;
                    }

                    // Runs after every error code, including 1016 and 1007 where the page is
                    // already finishing.
                    updateButton();
                }
            });
        }
    };

    /**
     * Re-enables leaving and the button, hides the progress and restores the login_btn_bg
     * background, all in a runnable posted to ServerConfig's UI handler.
     */
    private void updateButton() {
        ServerConfig.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                isGoBack = true;
                checkOutBtn.setEnabled(true);
                checkOutProgress.setVisibility(View.INVISIBLE);
                checkOutBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_btn_bg));
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // The back key finishes only when isGoBack is true, and false is returned in every
            // case.
            if (isGoBack) {
                finish();
            }
        }
        return false;
    }
}
