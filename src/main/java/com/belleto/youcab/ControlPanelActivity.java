/*
 * Drives the control screen for one car in one of three modes, chosen from intent extras: a
 * reserved car with a countdown, a car in use with live cost, or a scanned car whose renter status
 * is checked first. Car data comes from the CarControlManager singleton or, after a scan, from a
 * QueryCarStatusRequest, and initView and setData render it. Whistle, unlock, lock, rent, cancel
 * and checkout requests go out through CarControlManager, which answers through the
 * CarControlListener methods here; those handlers run the dialog animations, show error hints or
 * open payment, login or verification screens. A CountDownTimer tracks the reservation, and a
 * java.util.Timer reruns the order query every 10 s until it is stopped. The show...Dialog methods
 * store the dialog views in fields that the result handlers later update, so a dialog is shown
 * before its command is sent.
 */
package com.belleto.youcab;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.belleto.youcab.net.http.ApiError;
import com.belleto.youcab.net.http.ApiRequest;
import com.belleto.youcab.net.http.ResponseCallback;
import com.belleto.youcab.net.http.ResultCode;
import com.belleto.youcab.api.model.CarInfo;
import com.belleto.youcab.api.model.CarScanResult;
import com.belleto.youcab.api.model.CostInfo;
import com.belleto.youcab.api.model.OrderCheckOutInfo;
import com.belleto.youcab.api.model.UserInfo;
import com.belleto.youcab.request.QueryCarStatusRequest;
import com.belleto.youcab.request.RequestDispatcher;
import com.belleto.youcab.callback.CarControlListener;
import com.belleto.youcab.callback.CarControlManager;
import com.belleto.youcab.callback.QueryReserveCallback;
import com.belleto.youcab.pay.deposit.view.PayDepositActivity;
import com.belleto.youcab.pay.order.view.PayOrderActivity;
import com.belleto.youcab.pay.order.view.PayOrderSuccessActivity;
import com.belleto.youcab.user.AuthenticationActivity;
import com.belleto.youcab.user.LoginActivity;
import com.belleto.youcab.user.UserManager;
import com.belleto.youcab.user.WebViewActivity;
import com.belleto.youcab.util.CommonUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered with CarControlManager in onCreate and cleared in onDestroy, so command, cost, cancel
 * and checkout results reach the overridden listener methods for as long as the screen exists.
 * Most handlers that change views move that work onto the main thread with
 * ServerConfig.getUiHandler() or runOnUiThread, so they do not depend on which thread the manager
 * calls them from.
 */
public class ControlPanelActivity extends BaseActivity implements CarControlListener, View.OnClickListener {

    /**
     * Log tag, used when initView finds no cached car.
     */
    private static final String TAG = "ControlPanelActivity";

    /** 非法的carId值 */
    private static final int INVALID_CAR_ID = -1;

    /** 是否已查询过车费 */
    private boolean isQueryCostSuccess = false;

    /** 是否开锁成功 */
    private boolean isUnlockSuccess = false;

    /**
     * Holds the car details. initView swaps it for failLayout when CarControlManager has no cached
     * car, and setData swaps it back once car data arrives.
     */
    private View successLayout;
    /**
     * Error layout whose retry button reruns the order query.
     */
    private View failLayout;
    private Button retryBtn;
    /**
     * A TextView that CommonUtils.showFloatingTip uses as the target for short messages on this
     * screen; it is not an Android Toast.
     */
    private TextView toast;


    private ImageView actionBack;
    private TextView actionTitle;
    /**
     * Shows the reservation countdown as a clock. It is set INVISIBLE, so it keeps its space, once
     * the car is in use.
     */
    private TextView countdownTimeView;
    /**
     * Shows brand and model joined with no separator. initView makes it visible explicitly in scan
     * mode.
     */
    private TextView carModel;
    private SimpleDraweeView carIcon;
    private TextView plateNumber;
    private ImageView battery;
    /**
     * Styled by getRemainingMileageText. Cost updates overwrite it only when they carry a
     * non-empty mileage.
     */
    private TextView remainingMileage;

    /** 预约时的界面 */
    private LinearLayout reserveCenterLayout;
    private Button navigationBtn;
    /**
     * Starts at a formatted zero distance and is filled either from the CarInfo walking distance
     * or by the walk route search in queryWalkingDistance.
     */
    private TextView walkingDistance;
    private TextView carAddress;
    private TextView unitPrice;

    /** 用车时的界面 */
    private LinearLayout usedCenterLayout;
    /**
     * Distance and duration of the current ride, both in black, refreshed by updatePrice on each
     * cost update.
     */
    private TextView rangeAndTime;
    /**
     * Price so far, shown large, refreshed by updatePrice.
     */
    private TextView estimatedPrice;

    /** 扫码用车时的界面 */
    private LinearLayout scanCenterLayout;
    /**
     * Receives the same styled per-km and per-minute text as unitPrice, so both modes show
     * identical prices.
     */
    private TextView scanUnitPrice;

    /**
     * Made visible only by updateUseCarView, when a scanned car can be rented.
     */
    private View scanDividingLine;

    /**
     * Hidden together with controlLayout whenever the scan screen shows a failure;
     * scanFailButtonLayout then takes its place.
     */
    private LinearLayout buttonLayout;
    /**
     * Whistle, unlock, lock and related controls. Every scan failure branch hides it, and
     * updateUseCarView shows it again.
     */
    private View controlLayout;
    /** 鸣笛 */
    private Button whistledBtn;
    /** 开锁 */
    private Button unlockBtn;
    /** 关锁 */
    private Button lockBtn;
    /**
     * Opens ParkHelpActivity and passes along whether the car is currently in use.
     */
    private Button returnLocationBtn;
    /** 客服按钮 */
    private Button customerServiceBtn;

    private LinearLayout reserveButtonLayout;
    /** 用车指南 */
    private Button useGuideBtn;
    /** 取消预约按钮 */
    private Button cancelReserveBtn;

    private LinearLayout usedButtonLayout;
    /** 用车按钮 */
    private Button useCarBtn;
    /**
     * Starts the checkout flow through showReturnCarDialog.
     */
    private Button returnCarBtn;

    private LinearLayout scanButtonLayout;
    /**
     * Message line for scan failures and for the no-network state. updateUseCarView hides it when
     * the scanned car can be rented.
     */
    private TextView userStateHint;
    /**
     * Gets its click listener only in updateUseCarView, so it does nothing until the scan checks
     * pass.
     */
    private Button scanUseCarBtn;

    private LinearLayout scanFailButtonLayout;
    /**
     * Its text and click action are reassigned by each scan failure branch and by
     * showNoNetworkHint, so whichever branch runs last decides what the button does.
     */
    private Button scanFailButton;


    /** 是否是正在用车界面 */
    private boolean isUsed;

    /** 判断是否为扫码界面 */
    private boolean isScan;

    /** 扫码时需要进行网络请求该carId对应的信息 */
    private int carId;

    /** 计时器 */
    private CountDownTimer timer;
    /**
     * At most one order-info poll exists. startQueryCostTimerTask replaces it, and unlock success,
     * onStop, declining the charging prompt or a status-"5" answer cancels it.
     */
    private TimerTask updateTimerTask;
    /**
     * Runs updateTimerTask on its own background thread. Once cancelled, a Timer cannot be
     * scheduled again, so each stop sets it to null and startQueryCostTimerTask creates a new one.
     */
    private Timer updateTimer;

    /** 车窗玻璃 */
    private ImageView carFrontGlass;
    /** 车门关闭 */
    private ImageView carFrontDoor;
    /** 车灯 */
    private ImageView carFrontLight;

    /** 鸣笛提示框 */
    private AlertDialog whistledDialog;
    /** 开锁提示框 */
    private AlertDialog unlockDialog;
    /** 关锁提示框 */
    private AlertDialog lockDialog;
    /** 选择地图提示框 */
    private AlertDialog selectMapDialog;

    /**
     * Views of the most recent whistle dialog. showWhistledDialog rebinds them on every inflate,
     * and the success and failure handlers write to whichever dialog was shown last.
     */
    private ImageView whistledSuccess;
    private ProgressBar whistledLoading;
    private ImageView whistledFinished;
    private TextView whistledText;
    private TextView whistledErrorMessage;

    /**
     * Views of the most recent unlock or lock dialog. Both dialogs inflate the same layout, so the
     * lock handlers also write through these fields.
     */
    private ProgressBar unlockLoading;
    private ImageView unlockFinished;
    private TextView unlockText;
    private TextView unlockErrorMessage;

    /**
     * Map apps offered by the last selection dialog. They are fields so the row click listeners
     * can read them, and showSelectMapDialog resets them before filling them again.
     */
    private PackageInfo firstApp = null;
    private PackageInfo secondApp = null;
    private PackageInfo thirdApp = null;

    /**
     * Dismissed by a successful cancel and by both outcomes of the order query. A 1053 cancel
     * failure restarts that query, which is how the loading dialog closes in that case.
     */
    private AlertDialog cancelReserveDialog;

    /**
     * One-time notice about reservation charging; its OK button records in AppPrefs that it was
     * seen.
     */
    private AlertDialog reservedHintDialog;

    /** 还车提示框 */
    private AlertDialog returnCarDialog;

    /** 提醒消息 */
    private String notificationMessage;

    /** 消息提醒的剩余时间 */
    private long showNotificationTime;

    /**
     * Read from CarControlManager in onStart. Only the value 1 turns on the reserved-hint dialog,
     * the charge notification on countdown ticks, and setting locked when the countdown ends.
     */
    private int orderType;

    /**
     * Binds every view first, because getScanCarInfo, initView and the listeners below all write
     * to these fields. It then reads the mode extras, picks the layout, and registers this
     * activity as the CarControlManager listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control_panel);

        successLayout = findViewById(R.id.reserve_success_layout);
        failLayout = findViewById(R.id.reserve_failed_layout);
        retryBtn = (Button) findViewById(R.id.btn_retry);
        // Retry reruns the order query, which shows the cached car at once and then asks the
        // server.
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCarReservationInformationForNetwork();
            }
        });

        toast = (TextView) findViewById(R.id.toast);
        actionBack = (ImageView) findViewById(R.id.action_back);
        // Hidden by default; initView shows the back arrow only in scan mode, where leaving is
        // allowed without a prompt.
        actionBack.setVisibility(View.GONE);
        actionTitle = (TextView) findViewById(R.id.action_title);

        countdownTimeView = (TextView) findViewById(R.id.countdown_time);

        carModel = (TextView) findViewById(R.id.car_model);
        carIcon = (SimpleDraweeView) findViewById(R.id.car_icon);
        plateNumber = (TextView) findViewById(R.id.plate_number);
        battery = (ImageView) findViewById(R.id.battery);
        remainingMileage = (TextView) findViewById(R.id.remaining_mileage);

        /** 预约成功布局 */
        reserveCenterLayout = (LinearLayout) findViewById(R.id.reserve_center_layout);
        navigationBtn = (Button) findViewById(R.id.navigation_btn);
        walkingDistance = (TextView) findViewById(R.id.walking_distance);
        // Placeholder of a formatted 0.0 distance until a real walking distance arrives.
        walkingDistance.setText(getString(R.string.walking_distance_text, CommonUtils.formatDistance(0.0)));
        carAddress = (TextView) findViewById(R.id.car_address);
        unitPrice = (TextView) findViewById(R.id.unit_price);

        /** 正在用车布局 */
        usedCenterLayout = (LinearLayout) findViewById(R.id.used_center_layout);
        rangeAndTime = (TextView) findViewById(R.id.range_and_time);
        estimatedPrice = (TextView) findViewById(R.id.estimated_price);

        /** 扫码用车布局 */
        scanCenterLayout = (LinearLayout) findViewById(R.id.scan_center_layout);
        scanUnitPrice = (TextView) findViewById(R.id.scan_unit_price);
        scanDividingLine = findViewById(R.id.scan_dividing_line);


        /** 控制按钮所在布局 */
        controlLayout = findViewById(R.id.control_layout);
        whistledBtn = (Button) findViewById(R.id.whistled_btn);
        unlockBtn = (Button) findViewById(R.id.unlock_btn);
        lockBtn = (Button) findViewById(R.id.lock_btn);
        returnLocationBtn = (Button) findViewById(R.id.return_location_btn);
        customerServiceBtn = (Button) findViewById(R.id.customer_service_btn);
        useGuideBtn = (Button) findViewById(R.id.use_guide_btn);

        /** 功能按钮所在布局 */
        buttonLayout = (LinearLayout) findViewById(R.id.button_layout);

        /** 预约成功后的按钮布局 */
        reserveButtonLayout = (LinearLayout) findViewById(R.id.reserve_button_layout);
        cancelReserveBtn = (Button) findViewById(R.id.cancel_reserve_btn);
        useCarBtn = (Button) findViewById(R.id.use_car_btn);

        /** 用车界面的按钮 */
        usedButtonLayout = (LinearLayout) findViewById(R.id.used_button_layout);
        returnCarBtn = (Button) findViewById(R.id.return_car_btn);

        scanButtonLayout = (LinearLayout) findViewById(R.id.scan_button_layout);
        userStateHint = (TextView) findViewById(R.id.user_state_hint);
        scanUseCarBtn = (Button) findViewById(R.id.scan_use_car_btn);

        scanFailButtonLayout = (LinearLayout) findViewById(R.id.scan_fail_button_layout);
        scanFailButton = (Button) findViewById(R.id.scan_fail_btn);

        Intent intent = getIntent();
        // isUsed is checked before isScan in initView, so if both extras are true the screen shows
        // used mode.
        isUsed = intent.getBooleanExtra("isUsed", false);
        isScan = intent.getBooleanExtra("isScan", false);
        carId = intent.getIntExtra("carId", INVALID_CAR_ID);
        // A scanned car is fetched only when a real carId was passed. With the -1 default nothing
        // is requested, and the scan layout stays in its initial failure state.
        if (isScan && carId != INVALID_CAR_ID) {
            if (CommonUtils.isNetworkAvailable()) {
                getScanCarInfo();
            } else {
                // Offline scans show the network hint at once; its button only closes the screen.
                showNoNetworkHint();
            }
        }
        // Runs after the scan request is submitted. The response changes views through
        // runOnUiThread or the UI handler rather than directly, so its changes are queued and do
        // not run in the middle of this layout choice.
        initView();

        navigationBtn.setOnClickListener(this);
        whistledBtn.setOnClickListener(this);
        unlockBtn.setOnClickListener(this);
        lockBtn.setOnClickListener(this);
        returnLocationBtn.setOnClickListener(this);
        customerServiceBtn.setOnClickListener(this);
        useGuideBtn.setOnClickListener(this);
        useCarBtn.setOnClickListener(this);
        cancelReserveBtn.setOnClickListener(this);
        returnCarBtn.setOnClickListener(this);
        actionBack.setOnClickListener(this);

        // From here on, command results reach this activity; onDestroy clears the listener.
        CarControlManager.getInstance().setListener(this);
        // Clears the manager's engine flag. Countdown ticks post the charge notification only
        // while engineOn is false.
        CarControlManager.getInstance().engineOn = false;
    }

    /**
     * Fills car details from the manager's cached CarInfo, except in scan mode, where
     * getScanCarInfo supplies them, then shows one layout group: used, scan or reserved, checked
     * in that order. With no cached car in a non-scan mode, failLayout is shown and its retry
     * button starts the order query.
     */
    private void initView() {
        if (!isScan) {
            CarInfo carInfo = CarControlManager.getInstance().getCarInfo();
            if (carInfo != null) {
                carIcon.setImageURI(carInfo.getCarImageUrl());

                plateNumber.setText(carInfo.getPlateNumber());

                remainingMileage.setText(getRemainingMileageText(carInfo.getRemainingMileage()));

                carAddress.setText(carInfo.getAddress());

                // Both prices are the price mark followed by the raw per-km or per-minute value,
                // and the same styled text goes to the reserve and scan layouts.
                CharSequence unitPriceText = getUnitPriceText(getString(R.string.price_mark) + carInfo.getPerKm(), getString(R.string.price_mark) + carInfo.getPerMin());
                unitPrice.setText(unitPriceText);
                scanUnitPrice.setText(unitPriceText);

                carModel.setText(carInfo.getBrand() + carInfo.getModel());

                // In reserve mode a stored walking distance is parsed as a double and formatted.
                // An empty value starts an asynchronous walk route search from the user's location
                // instead.
                String walkingDistance = carInfo.getWalkingDistance();
                if (!isUsed) {
                    if (!TextUtils.isEmpty(walkingDistance)) {
                        this.walkingDistance.setText(getString(R.string.walking_distance_text, CommonUtils.formatDistance(Double.parseDouble(walkingDistance))));
                    } else {
                        queryWalkingDistance(carInfo);
                    }

                    // The countdown starts from getCountdown. The 10 s poll later replaces it
                    // with the server's remaining time.
                    long remainingTime = CarControlManager.getInstance().getCountdown();
                    // startReserveCountdown posts to the UI handler, so the countdown layout is
                    // applied after this method returns.
                    startReserveCountdown(remainingTime);
                }
            } else {
                Logger.logError(TAG, "carInfo is null ~");
                successLayout.setVisibility(View.GONE);
                failLayout.setVisibility(View.VISIBLE);
            }
        }

        if (isUsed) {
            // Used mode starts at zero distance, zero duration and a price of 0 until the first
            // cost update from polling replaces them.
            rangeAndTime.setText(getRangeAndTimeText("0" + getString(R.string.distance_format), CommonUtils.formatDuration(this, 0L)));
            estimatedPrice.setText(getEstimatedPriceText(getString(R.string.price_mark) + "0"));
            usedCenterLayout.setVisibility(View.VISIBLE);
            scanCenterLayout.setVisibility(View.GONE);
            reserveCenterLayout.setVisibility(View.GONE);

            actionTitle.setText(R.string.being_used_title);

            usedButtonLayout.setVisibility(View.VISIBLE);
            reserveButtonLayout.setVisibility(View.GONE);
            scanButtonLayout.setVisibility(View.GONE);

            countdownTimeView.setVisibility(View.INVISIBLE);
            // The lock button is enabled here, after unlock success, and when the query reports
            // status "5".
            lockBtn.setEnabled(true);

            // Cost results come back through onCostPriceChange. onNetReConnected restarts the
            // polling after a connection loss, and onDestroy stops it.
            CarControlManager.getInstance().startCostPolling();
        } else if (isScan) {
            // Scan mode starts in a failure-like state: controls hidden and the fail button layout
            // visible, until getScanCarInfo decides which buttons the user gets.
            actionBack.setVisibility(View.VISIBLE);
            scanCenterLayout.setVisibility(View.VISIBLE);
            reserveCenterLayout.setVisibility(View.GONE);
            usedCenterLayout.setVisibility(View.GONE);
            controlLayout.setVisibility(View.GONE);

            actionTitle.setText(R.string.scan_used_car);

            buttonLayout.setVisibility(View.GONE);
            scanFailButtonLayout.setVisibility(View.VISIBLE);

            carModel.setVisibility(View.VISIBLE);
        } else {
            // Reserve mode: reservation details plus the cancel and use buttons.
            reserveCenterLayout.setVisibility(View.VISIBLE);
            usedCenterLayout.setVisibility(View.GONE);
            scanCenterLayout.setVisibility(View.GONE);

            actionTitle.setText(R.string.already_scheduled_title);

            reserveButtonLayout.setVisibility(View.VISIBLE);
            usedButtonLayout.setVisibility(View.GONE);
            scanButtonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Formats the template, then colours each argument black by finding its first occurrence in
     * the result. Example: with "12" plus the distance unit and a formatted duration, indexOf
     * finds the start of each, and each span covers exactly that argument's length.
     */
    private CharSequence getRangeAndTimeText(String distance, String time) {
        String text = getString(R.string.range_and_time_text, distance, time);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int index = text.indexOf(distance);
        int length = distance.length();
        int end = index + length;
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.black));
        builder.setSpan(colorSpan, index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        index = text.indexOf(time);
        length = time.length();
        end = index + length;
        colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.black));
        builder.setSpan(colorSpan, index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Makes the price part of the template 36 dip and applies the auxiliary black colour; the true
     * flag makes the size density-independent.
     */
    private CharSequence getEstimatedPriceText(String price) {
        String text = getString(R.string.estimated_price_text, price);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int index = text.indexOf(price);
        int length = price.length();
        int end = index + length;
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(36, true);
        builder.setSpan(sizeSpan, index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.auxiliary_black_color));
        builder.setSpan(colorSpan, index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Makes the mileage value inside its template 17 dip and gives it the mileage colour, leaving
     * the label text unstyled.
     */
    private CharSequence getRemainingMileageText(String remainingMileage) {
        String text = getString(R.string.remaining_mileage_text, remainingMileage);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int index = text.indexOf(remainingMileage);
        int length = remainingMileage.length();
        int end = index + length;
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(17, true);
        builder.setSpan(sizeSpan, index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.mileage_text_color));
        builder.setSpan(colorSpan, index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Gives each price in the template the same 17 dip size and auxiliary black colour. Each span
     * is located with indexOf on the formatted text and ends after the length of that price
     * string.
     */
    private CharSequence getUnitPriceText(String firstPrice, String secondPrice) {
        String text = getString(R.string.unit_price_text, firstPrice, secondPrice);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int index = text.indexOf(firstPrice);
        int length = firstPrice.length();
        int end = index + length;
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(17, true);
        builder.setSpan(sizeSpan, index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.auxiliary_black_color));
        builder.setSpan(colorSpan, index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        index = text.indexOf(secondPrice);
        length = secondPrice.length();
        end = index + length;
        sizeSpan = new AbsoluteSizeSpan(17, true);
        builder.setSpan(sizeSpan, index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.auxiliary_black_color));
        builder.setSpan(colorSpan, index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }


    /**
     * Needs the user's position from MainActivity.mCurrentLatLng. When that is null no search is
     * made, and the walking distance keeps its current text.
     */
    private void queryWalkingDistance(CarInfo carInfo) {
        if (MainActivity.mCurrentLatLng != null) {
            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(new LatLonPoint(MainActivity.mCurrentLatLng.latitude, MainActivity.mCurrentLatLng.longitude), new LatLonPoint(carInfo.getLatitude(), carInfo.getLongitude()));
            // Walk route query from the user's position to the car's coordinates.
            RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, 0);// 第一个参数表示路径规划的起点和终点，第二个参数表示步行查询模式
            RouteSearch routeSearch = new RouteSearch(this);
            // The listener has to implement all four route callbacks, but only the walk result is
            // used.
            routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
                @Override
                public void onBusRouteSearched(BusRouteResult busRouteResult, final int rCode) {

                }

                @Override
                public void onDriveRouteSearched(DriveRouteResult driveRouteResult, final int rCode) {

                }

                @Override
                public void onWalkRouteSearched(final WalkRouteResult walkRouteResult, final int rCode) {
                    // Only a success code with at least one path updates the view. Failures and
                    // empty results leave the previous distance in place.
                    if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                        if (walkRouteResult != null && walkRouteResult.getPaths() != null) {
                            if (walkRouteResult.getPaths().size() > 0) {
                                // The first returned path is taken as the walking distance and
                                // formatted by CommonUtils.formatDistance.
                                final WalkPath path = walkRouteResult.getPaths().get(0);
                                // The search result is delivered asynchronously, so the text
                                // update goes through runOnUiThread.
                                runOnUiThread(new Runnable() {      // 在线程中刷新UI
                                    @Override
                                    public void run() {
                                        walkingDistance.setText(getString(R.string.walking_distance_text, CommonUtils.formatDistance(path.getDistance())));
                                    }
                                });

                            } else if (walkRouteResult != null && walkRouteResult.getPaths() == null) {

                            }
                        }
                    }
                }

                @Override
                public void onRideRouteSearched(RideRouteResult rideRouteResult, final int rCode) {

                }
            });
            // Asynchronous; onWalkRouteSearched receives the answer.
            routeSearch.calculateWalkRouteAsyn(query);
        }
    }

    /** 获取扫码后车辆的详细信息 */
    private void getScanCarInfo() {
        // The waiting dialog is closed first in the response, whatever the outcome.
        showWaitingDialog();
        // Asks the server for the scanned car and the user's state. The result code decides
        // between a request failure and the server's own code field.
        RequestDispatcher.submit(new QueryCarStatusRequest(carId, new ResponseCallback<CarScanResult>() {
            @Override
            public void onResponse(ApiRequest request, CarScanResult result, ApiError error) {
                dismissWaitingDialog();
                if (error.getResultCode() == ResultCode.SUCCESS) {
                    // An empty stored token means no login, which sends the user to the login
                    // prompt even though the car data is shown.
                    String sessionId = AppPrefs.getInstance().getToken();
                    final CarInfo carInfo = result.getCarInfo();

                    // Car details are shown before any login or status check, so a logged-out user
                    // still sees which car was scanned.
                    if (carInfo != null) {
                        setData(carInfo);
                    }

                    if (!TextUtils.isEmpty(sessionId)) {
                        String code = result.getCode();
                        // Code "0" means the car record was found. "1017" means no such car. Any
                        // other code is handled like a network failure.
                        if ("0".equals(code)) {
                            if (carInfo != null) {
                                /** 0 为空闲状态  */
                                int reserveStatus = carInfo.getReserveStatus();
                                UserInfo userInfo = result.getUserInfo();
                                if (userInfo != null) {
                                    // The user's status and the car's reserve status together
                                    // decide which scan buttons appear.
                                    updateView(userInfo, reserveStatus);
                                } else {
                                    // A success without user info is treated like a missing login.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            controlLayout.setVisibility(View.GONE);
                                            buttonLayout.setVisibility(View.GONE);
                                            scanFailButtonLayout.setVisibility(View.VISIBLE);

                                            userStateHint.setText(R.string.not_login_error_text);

                                            scanFailButton.setText(R.string.login_action_title);
                                            scanFailButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    startActivity(new Intent(ControlPanelActivity.this, LoginActivity.class));
                                                    finish();
                                                }
                                            });
                                        }
                                    });
                                }
                            }
                        } else if ("1017".equals(code)) {       // 车辆不存在
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    controlLayout.setVisibility(View.GONE);
                                    buttonLayout.setVisibility(View.GONE);
                                    scanFailButtonLayout.setVisibility(View.VISIBLE);

                                    userStateHint.setVisibility(View.VISIBLE);
                                    userStateHint.setText(R.string.car_not_found_hint_text);

                                    scanFailButton.setText(R.string.change_a_car);
                                    scanFailButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Sets the static MainActivity flag before closing so
                                            // the user can pick another car there.
                                            MainActivity.isShowBottomCarInfo = true;
                                            finish();
                                        }
                                    });
                                }
                            });
                        } else {
                            // Unknown server codes show both the floating error tip and the
                            // no-network hint with a close button.
                            CommonUtils.showFloatingTip(toast, getString(R.string.common_net_error_remind));
                            showNoNetworkHint();
                        }
                    } else {
                        // No token: the login prompt replaces the scan controls.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                controlLayout.setVisibility(View.GONE);
                                buttonLayout.setVisibility(View.GONE);
                                scanFailButtonLayout.setVisibility(View.VISIBLE);

                                userStateHint.setText(R.string.not_login_error_text);

                                scanFailButton.setText(R.string.login_action_title);
                                scanFailButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActivity(new Intent(ControlPanelActivity.this, LoginActivity.class));
                                        finish();
                                    }
                                });
                            }
                        });
                    }
                } else {
                    // A failed request shows the same error handling as an unknown server code.
                    CommonUtils.showFloatingTip(toast, getString(R.string.common_net_error_remind));
                    showNoNetworkHint();
                }
            }
        }));
    }

    /** 根据用户状态与车辆预约状态更新扫码界面 */
    private void updateView(final UserInfo userInfo, final int reserveStatus) {
        // Runs on the UI handler because it is called from the request callback. userStatus picks
        // the branch, and only status 3 goes on to depositStatus. Example: userStatus 3,
        // depositStatus 1, reserveStatus 0 leads to updateUseCarView; reserveStatus 2 in that case
        // shows the reserved-car hint. Values not listed change nothing, so the initial scan
        // layout stays.
        ServerConfig.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                int userStatus = userInfo.getUserStatus();
                int depositStatus = userInfo.getDepositStatus();
                switch (userStatus) {
                    // Status 0: not logged in, so the button opens LoginActivity and closes this
                    // screen.
                    case 0:
                        controlLayout.setVisibility(View.GONE);
                        buttonLayout.setVisibility(View.GONE);
                        scanFailButtonLayout.setVisibility(View.VISIBLE);

                        userStateHint.setText(R.string.not_login_error_text);

                        scanFailButton.setText(R.string.login_action_title);
                        scanFailButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(ControlPanelActivity.this, LoginActivity.class));
                                finish();
                            }
                        });
                        break;
                    // Status 1: not verified, so the button opens AuthenticationActivity.
                    case 1:
                        controlLayout.setVisibility(View.GONE);
                        buttonLayout.setVisibility(View.GONE);
                        scanFailButtonLayout.setVisibility(View.VISIBLE);

                        userStateHint.setText(R.string.not_authentication_error_text);

                        scanFailButton.setText(R.string.authentication_title);
                        scanFailButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(ControlPanelActivity.this, AuthenticationActivity.class));
                                finish();
                            }
                        });
                        break;
                    // Status 2: documents under review, so the button only closes the screen.
                    case 2:
                        controlLayout.setVisibility(View.GONE);
                        buttonLayout.setVisibility(View.GONE);
                        scanFailButtonLayout.setVisibility(View.VISIBLE);

                        userStateHint.setText(R.string.data_audit_error_text);

                        scanFailButton.setText(R.string.reserve_car_fail_dialog_btn);
                        scanFailButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                        break;
                    // Status 3: verified, so the deposit state decides what happens next.
                    case 3:
                        switch (depositStatus) {
                            case 0:    // 尚未缴纳押金
                                controlLayout.setVisibility(View.GONE);
                                buttonLayout.setVisibility(View.GONE);
                                scanFailButtonLayout.setVisibility(View.VISIBLE);

                                userStateHint.setText(R.string.unpaid_deposit_error_text);

                                scanFailButton.setText(R.string.deposit_payment_text);
                                scanFailButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActivity(new Intent(ControlPanelActivity.this, PayDepositActivity.class));
                                        finish();
                                    }
                                });
                                break;
                            // Deposit paid: a car whose reserve status is not 0 is taken; only 0
                            // allows renting.
                            case 1:
                                if (reserveStatus != 0) {
                                    controlLayout.setVisibility(View.GONE);
                                    buttonLayout.setVisibility(View.GONE);
                                    scanFailButtonLayout.setVisibility(View.VISIBLE);

                                    userStateHint.setVisibility(View.VISIBLE);
                                    userStateHint.setText(R.string.car_has_been_reserved_hint_text);

                                    scanFailButton.setText(R.string.change_a_car);
                                    scanFailButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            MainActivity.isShowBottomCarInfo = true;
                                            finish();
                                        }
                                    });
                                } else {
                                    updateUseCarView();
                                }
                                break;
                            // Deposit being refunded: the button opens the customer service call
                            // dialog.
                            case 2:
                                controlLayout.setVisibility(View.GONE);
                                buttonLayout.setVisibility(View.GONE);
                                scanFailButtonLayout.setVisibility(View.VISIBLE);

                                userStateHint.setText(R.string.deposit_is_refundable_text);

                                scanFailButton.setText(R.string.contact_customer_service_text);
                                scanFailButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showSendCarHomeDialog();
                                    }
                                });
                                break;
                            default:
                                break;
                        }
                        break;
                    // Status 4: verification rejected, so the button reopens
                    // AuthenticationActivity for a new submission.
                    case 4:
                        controlLayout.setVisibility(View.GONE);
                        buttonLayout.setVisibility(View.GONE);
                        scanFailButtonLayout.setVisibility(View.VISIBLE);

                        userStateHint.setText(R.string.information_not_approved_text);

                        scanFailButton.setText(R.string.resubmit_text);
                        scanFailButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(ControlPanelActivity.this, AuthenticationActivity.class));
                                finish();
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        });
    }


    /**
     * Maps the command string to its success animation and passes the views of the dialog shown
     * last. Unknown commands are ignored.
     */
    @Override
    public void onRemoteControlSuccess(String command) {
        switch (command) {
            case "Whistle":
                startWhistledAnimation(whistledSuccess, whistledDialog);
                break;
            case "UnlockDoor":
                startUnLockAnimation(carFrontGlass, carFrontDoor, carFrontLight, unlockDialog);
                break;
            case "LockDoor":
                startLockAnimation(carFrontGlass, carFrontDoor, carFrontLight, lockDialog);
                break;
            default:
                break;
        }
    }

    /**
     * Codes 1016 and 1007 leave the screen whatever the command was: 1016 opens payment, and 1007
     * clears the stored checkout info and opens the payment success screen. Every other failure is
     * shown in the dialog for that command on the UI handler.
     */
    @Override
    public void onRemoteControlFail(final String command, final String errorCode) {
        if (errorCode.equals("1016")) {
            startActivity(new Intent(this, PayOrderActivity.class));
            finish();
        } else if (errorCode.equals("1007")) {
            CarControlManager.getInstance().setCheckOutInfo(null);
            startActivity(new Intent(this, PayOrderSuccessActivity.class));
            finish();
        } else {
            ServerConfig.getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Default message, used only when the command matches none of the cases below.
                    int id = R.string.common_net_error_remind;
                    switch (command) {
                        case "Whistle":
                            // Whistle errors 1010 and 1020 both show the order-running message;
                            // any other code asks the user to call customer service.
                            int flag = -1;
                            switch (errorCode) {
                                case "1010":
                                    flag = 1;
                                    break;
                                case "1020":
                                    flag = 0;
                                    break;
                                default:
                                    break;
                            }

                            switch (flag) {
                                case 0:
                                case 1:
                                    id = R.string.remote_order_status_running;
                                    whistledErrorMessage.setText(getString(id));
                                    break;
                                default:
                                    id = R.string.call_customer_text;
                                    whistledErrorMessage.setText(getString(id));
                                    break;
                            }

                            // The failure swaps the spinner for the error icon and closes the
                            // dialog after 2000 ms.
                            whistledFinished.setImageResource(R.mipmap.control_error_icon);
                            whistledErrorMessage.setVisibility(View.VISIBLE);
                            whistledFinished.setVisibility(View.VISIBLE);
                            whistledLoading.setVisibility(View.GONE);
                            whistledText.setText(getString(R.string.whistled_error_text));
                            // This Handler is bound to the thread running this Runnable, which is
                            // the UI handler's thread, so the delayed dismiss runs there too.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (whistledDialog != null) {
                                        whistledDialog.dismiss();
                                    }
                                }
                            }, 2000);
                            break;
                        case "UnlockDoor":
                            // In scan mode unlock actually rents the car, so the codes describe
                            // why renting failed. Each code maps to a flag that picks a screen.
                            // Example: "1035" gives flag 7, which shows the verification prompt;
                            // "1024" and "1030" both give flag 9, the "another car is reserved"
                            // message.
                            if (isScan) {
                                flag = -1;
                                switch (errorCode) {
                                    case "1020":
                                        flag = 3;
                                        break;
                                    case "1018":
                                        flag = 1;
                                        break;
                                    case "1017":
                                        flag = 0;
                                        break;
                                    case "1010":
                                        flag = 4;
                                        break;
                                    case "1019":
                                        flag = 2;
                                        break;
                                    case "1022":
                                        flag = 5;
                                        break;
                                    case "1023":
                                        flag = 6;
                                        break;
                                    case "1052":
                                        flag = 11;
                                        break;
                                    case "1035":
                                        flag = 7;
                                        break;
                                    case "1036":        // 需要重新审核
                                        flag = 8;
                                        break;
                                    case "1024":
                                    case "1030":
                                        flag = 9;
                                        break;
                                    case "1060":
                                        flag = 12;
                                        break;
                                    case "1055":
                                        flag = 13;
                                        break;
                                    default:
                                        break;
                                }

                                // Flags 0 to 4 all show the car-already-reserved hint with a
                                // button back to the map.
                                switch (flag) {
                                    case 0:
                                    case 1:
                                    case 2:
                                    case 3:
                                    case 4:
                                        controlLayout.setVisibility(View.GONE);
                                        buttonLayout.setVisibility(View.GONE);
                                        scanFailButtonLayout.setVisibility(View.VISIBLE);

                                        userStateHint.setVisibility(View.VISIBLE);
                                        userStateHint.setText(R.string.car_has_been_reserved_hint_text);

                                        scanFailButton.setText(R.string.change_a_car);
                                        scanFailButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                MainActivity.isShowBottomCarInfo = true;
                                                finish();
                                            }
                                        });
                                        break;
                                    case 5:    // 尚未缴纳押金
                                        controlLayout.setVisibility(View.GONE);
                                        buttonLayout.setVisibility(View.GONE);
                                        scanFailButtonLayout.setVisibility(View.VISIBLE);

                                        userStateHint.setVisibility(View.VISIBLE);
                                        userStateHint.setText(R.string.not_pay_deposit_hint_text);

                                        scanFailButton.setText(R.string.pay_deposit);
                                        scanFailButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                startActivity(new Intent(ControlPanelActivity.this, PayDepositActivity.class));
                                                finish();
                                            }
                                        });
                                        break;
                                    case 6:    // 押金退款中
                                        controlLayout.setVisibility(View.GONE);
                                        buttonLayout.setVisibility(View.GONE);
                                        scanFailButtonLayout.setVisibility(View.VISIBLE);

                                        userStateHint.setVisibility(View.VISIBLE);
                                        userStateHint.setText(R.string.deposit_refund_in_hint_text);

                                        scanFailButton.setText(R.string.main_depositing_dialog_ok_btn);
                                        scanFailButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                showSendCarHomeDialog();
                                            }
                                        });
                                        break;
                                    case 7:                // 未进行身份认证
                                        controlLayout.setVisibility(View.GONE);
                                        buttonLayout.setVisibility(View.GONE);
                                        scanFailButtonLayout.setVisibility(View.VISIBLE);

                                        userStateHint.setVisibility(View.VISIBLE);
                                        userStateHint.setText(R.string.not_authentication_error_text);

                                        scanFailButton.setText(R.string.authentication_title);
                                        scanFailButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                startActivity(new Intent(ControlPanelActivity.this, AuthenticationActivity.class));
                                                finish();
                                            }
                                        });
                                        break;
                                    case 8:      // 需要重新提交审核
                                        controlLayout.setVisibility(View.GONE);
                                        buttonLayout.setVisibility(View.GONE);
                                        scanFailButtonLayout.setVisibility(View.VISIBLE);

                                        userStateHint.setVisibility(View.VISIBLE);
                                        userStateHint.setText(R.string.data_audit_error_text);

                                        scanFailButton.setText(R.string.reserve_car_fail_dialog_btn);
                                        scanFailButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                finish();
                                            }
                                        });
                                        break;
                                    case 9:
                                    case 10:
                                        controlLayout.setVisibility(View.GONE);
                                        buttonLayout.setVisibility(View.GONE);
                                        scanFailButtonLayout.setVisibility(View.VISIBLE);

                                        userStateHint.setVisibility(View.VISIBLE);
                                        userStateHint.setText(R.string.reserved_other_car_message);

                                        scanFailButton.setText(R.string.confirm);
                                        scanFailButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                finish();
                                            }
                                        });
                                        break;
                                    // Flags 11 to 13 dismiss the unlock dialog and hand over to a
                                    // UserManager dialog or to ManualAuditActivity.
                                    case 11:
                                        if (unlockDialog != null){
                                            unlockDialog.dismiss();
                                        }
                                        UserManager.getInstance().showForcedPeccancyDialog(ControlPanelActivity.this);
                                        UserManager.getInstance().setDialogState(2);
                                        break;
                                    case 12:
                                        if (unlockDialog != null){
                                            unlockDialog.dismiss();
                                        }
                                        UserManager.getInstance().showBlackListDialog(ControlPanelActivity.this);
                                        break;
                                    case 13:    // 需要人工审核
                                        if (unlockDialog != null){
                                            unlockDialog.dismiss();
                                        }
                                        startActivity(new Intent(ControlPanelActivity.this, ManualAuditActivity.class));
                                        finish();
                                        break;
                                    // Unmapped codes only change the dialog text; the shared steps
                                    // below then show the error state.
                                    default:
                                        id = R.string.call_customer_text;
                                        unlockErrorMessage.setText(getString(id));
                                        break;
                                }
                            } else {
                                // Outside scan mode, only 1020 and 1010 get the order-running
                                // text.
                                flag = -1;
                                switch (errorCode) {
                                    case "1020":
                                        flag = 0;
                                        break;
                                    case "1010":
                                        flag = 1;
                                        break;
                                    default:
                                        break;
                                }

                                switch (flag) {
                                    case 0:
                                    case 1:
                                        id = R.string.remote_order_status_running;
                                        unlockErrorMessage.setText(getString(id));
                                        break;
                                    default:
                                        id = R.string.call_customer_text;
                                        unlockErrorMessage.setText(getString(id));
                                        break;
                                }
                            }

                            // These steps run for every UnlockDoor failure, including flags 11 to
                            // 13 that already dismissed the dialog: error icon, error title, and a
                            // dismiss after 2000 ms.
                            unlockErrorMessage.setVisibility(View.VISIBLE);
                            unlockFinished.setVisibility(View.VISIBLE);
                            unlockFinished.setImageResource(R.mipmap.control_error_icon);
                            unlockLoading.setVisibility(View.GONE);

                            unlockText.setText(getString(R.string.unlock_error_text));

                            Handler unlockHandler = new Handler();
                            unlockHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (unlockDialog != null) {
                                        unlockDialog.dismiss();
                                    }
                                }
                            }, 2000);
                            break;
                        // Lock failures write through the unlock view fields, because
                        // showLockDialog inflates the unlock layout and binds those fields.
                        case "LockDoor":
                            flag = -1;
                            switch (errorCode) {
                                case "1020":
                                    flag = 0;
                                    break;
                                case "1010":
                                    flag = 1;
                                    break;
                                default:
                                    break;
                            }

                            switch (flag) {
                                case 0:
                                case 1:
                                    id = R.string.remote_order_status_running;
                                    unlockErrorMessage.setText(getString(id));
                                    break;
                                default:
                                    id = R.string.call_customer_text;
                                    unlockErrorMessage.setText(getString(id));
                                    break;
                            }

                            unlockErrorMessage.setVisibility(View.VISIBLE);
                            unlockFinished.setImageResource(R.mipmap.control_error_icon);
                            unlockFinished.setVisibility(View.VISIBLE);
                            unlockLoading.setVisibility(View.GONE);

                            unlockText.setText(getString(R.string.lock_error_text));

                            // The lock dialog closes 2000 ms after the error is shown.
                            Handler lockHandler = new Handler();
                            lockHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (lockDialog != null) {
                                        lockDialog.dismiss();
                                    }
                                }
                            }, 2000);
                            break;
                        // Unknown commands get only a floating tip with the generic network error
                        // text.
                        default:
                            CommonUtils.showFloatingTip(toast, getString(id));
                            break;
                    }
                }
            });
        }
    }

    /**
     * Null cost results are ignored, so the ride panel keeps its last values.
     */
    @Override
    public void onCostPriceChange(CostInfo costInfo) {
        if (costInfo != null) {
            updatePrice(costInfo);
        }
    }

    /** 更新价格及距离 */
    private void updatePrice(final CostInfo costInfo) {
        // Each update also forces the used layout into view. Example: price 12.5, distance 3 and
        // 600000 ms give "3" followed by the distance unit, a ten-minute duration from
        // formatDuration, and the price mark followed by "12.5".
        ServerConfig.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                reserveCenterLayout.setVisibility(View.GONE);
                scanCenterLayout.setVisibility(View.GONE);
                usedCenterLayout.setVisibility(View.VISIBLE);

                float price = costInfo.getPrice();
                int distance = costInfo.getDistance();
                long time = costInfo.getDurationMillis();

                rangeAndTime.setText(getRangeAndTimeText(distance + getString(R.string.distance_format), CommonUtils.formatDuration(ControlPanelActivity.this, time)));
                estimatedPrice.setText(getEstimatedPriceText(getString(R.string.price_mark)+ price));

                // An empty mileage keeps the previously shown value.
                String remainingMileage = costInfo.getRemainingMileage();
                if (!TextUtils.isEmpty(remainingMileage)) {
                    CharSequence remainingMileageText = getRemainingMileageText(remainingMileage);
                    ControlPanelActivity.this.remainingMileage.setText(remainingMileageText);
                }
            }
        });
    }

    /**
     * Stops the reservation countdown, closes the cancel dialog and confirms with a toast. With no
     * URL the screen closes; otherwise WebViewActivity opens with mode 4 and that URL.
     */
    @Override
    public void cancelReserveCarSuccess(String webViewUrl) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (cancelReserveDialog != null) {
            cancelReserveDialog.dismiss();
        }

        CommonUtils.showToast(ControlPanelActivity.this, getString(R.string.cancel_reserve_success_toast_text));

        if (TextUtils.isEmpty(webViewUrl)) {
            // locked is one of the conditions countdown ticks check before posting the charge
            // notification. onStart clears it, and onStop and several paths here set it.
            CarControlManager.getInstance().locked = true;
            finish();
        } else {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("webView", 4);
            intent.putExtra("webViewUrl", webViewUrl);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void cancelReserveCarFail(String errorCode) {
        Logger.logError("cancelReserve", "errorCode ==>" + errorCode);
        // Only "1053" restarts the 10 s order-info poll. If the server then reports order status
        // "5", the screen moves to used mode.
        if ("1053".equals(errorCode)) {
            CommonUtils.showFloatingTip(toast, getString(R.string.cancel_reserved_fail));
            CarControlManager.getInstance().locked = true;

            // 取消预约失败后，重新开始查询车费
            startQueryCostTimerTask();
        } else {
            // Other codes show a server error tip, and the cancel dialog stays open.
            CommonUtils.showFloatingTip(toast, getString(R.string.cancel_reserved_fail_for_server_error));
        }
    }

    /**
     * Closes the return dialog. Code "0" goes to the payment success screen; any other code goes
     * to the payment screen. Both paths close this screen.
     */
    @Override
    public void onCheckOutSuccess(String checkOutCode) {
        ServerConfig.getUiHandler().post(new Runnable() {
            @Override
            public void run() {

                if (returnCarDialog != null) {
                    returnCarDialog.dismiss();
                }

                if (checkOutCode.equals("0")) {
                    startActivity(new Intent(ControlPanelActivity.this, PayOrderSuccessActivity.class));
                    finish();
                } else {
                    startActivity(new Intent(ControlPanelActivity.this, PayOrderActivity.class));
                    finish();
                }

            }
        });
    }

    /**
     * Closes the return dialog, then maps the failure code to a hint about what blocks the return:
     * door, engine, lamp, trunk, location or the car still moving. 1016 and 1007 leave for the
     * payment screens, and unknown codes ask the user to call customer service.
     */
    @Override
    public void onCheckOutFail(final String errorCode) {
        ServerConfig.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                if (returnCarDialog != null) {
                    returnCarDialog.dismiss();
                }
                switch (errorCode) {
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
                    case "1006":
                        CommonUtils.showFloatingTip(toast, getString(R.string.checkout_not_legal_area));
                        break;
                    case "1016":
                        startActivity(new Intent(ControlPanelActivity.this, PayOrderActivity.class));
                        finish();
                        break;
                    case "1007":
                        startActivity(new Intent(ControlPanelActivity.this, PayOrderSuccessActivity.class));
                        finish();
                        break;
                    case "1020":
                        CommonUtils.showFloatingTip(toast, getString(R.string.checkout_not_stop_car));
                        break;
                    default:
                        CommonUtils.showFloatingTip(toast, getString(R.string.call_customer_text));
                        break;
                }
            }
        });
    }

    /**
     * Actions that contact the server first check connectivity and otherwise show a network tip.
     * The customer service sheet and the user guide skip the check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.whistled_btn:
                if (CommonUtils.isNetworkAvailable()) {
                    showWhistledDialog();
                } else {
                    CommonUtils.showFloatingTip(toast, getString(R.string.please_check_network_settings));
                }
                break;
            case R.id.unlock_btn:
                if (CommonUtils.isNetworkAvailable()) {
                    // Before the car is in use, unlocking goes through the charging prompt, which
                    // also starts the order poll. In use, the unlock command is sent directly.
                    if (!isUsed) {
                        showPromptChargingDialog();
                    } else {
                        showUnLockDialog();
                    }
                } else {
                    CommonUtils.showFloatingTip(toast, getString(R.string.please_check_network_settings));
                }
                break;
            case R.id.lock_btn:
                if (CommonUtils.isNetworkAvailable()) {
                    showLockDialog();
                } else {
                    CommonUtils.showFloatingTip(toast, getString(R.string.please_check_network_settings));
                }
                break;
            case R.id.return_location_btn:
                if (CommonUtils.isNetworkAvailable()) {
                    Intent intent = new Intent(this, ParkHelpActivity.class);
                    // Tells the parking help screen whether a ride is in progress.
                    intent.putExtra(ParkHelpActivity.IS_USING_CAR, isUsed);
                    startActivity(intent);
                } else {
                    CommonUtils.showFloatingTip(toast, getString(R.string.please_check_network_settings));
                }
                break;
            case R.id.customer_service_btn:
                showBottomSheetDialog();
                break;
            case R.id.use_guide_btn:
                Intent intent = new Intent(this, WebViewActivity.class);
                // Opens the web view in its user guide mode, 2.
                intent.putExtra("webView", 2);
                startActivity(intent);
                break;
            case R.id.cancel_reserve_btn:
                if (CommonUtils.isNetworkAvailable()) {
                    showCancelReserveDialog();
                } else {
                    CommonUtils.showFloatingTip(toast, getString(R.string.please_check_network_settings));
                }
                break;
            case R.id.use_car_btn:
                if (CommonUtils.isNetworkAvailable()) {
                    showPromptChargingDialog();
                } else {
                    CommonUtils.showFloatingTip(toast, getString(R.string.please_check_network_settings));
                }
                break;
            case R.id.return_car_btn:
                if (CommonUtils.isNetworkAvailable()) {
                    showReturnCarDialog();
                } else {
                    CommonUtils.showFloatingTip(toast, getString(R.string.please_check_network_settings));
                }
                break;
            case R.id.action_back:
                finish();
                break;
            case R.id.navigation_btn:
                // Navigation needs at least one installed map app and a cached car. With apps but
                // no car, the click does nothing.
                List<PackageInfo> packages = CommonUtils.findMapApps();
                CarInfo carInfo = CarControlManager.getInstance().getCarInfo();
                if (packages != null && packages.size() > 0) {
                    if (carInfo != null) {
                        showSelectMapDialog(packages, carInfo);
                    }
                } else {
                    CommonUtils.showFloatingTip(toast, getString(R.string.go_map_fail));
                }
                break;
        }
    }

    /** 选择地图对话框 */
    private void showSelectMapDialog(List<PackageInfo> packages, final CarInfo carInfo) {

        // Cleared so that apps from an earlier dialog do not reappear. Only list sizes 1 to 3 fill
        // these fields; any other size leaves all three null, and no app row gets a listener.
        firstApp = null;
        secondApp = null;
        thirdApp = null;

        AlertDialog.Builder builder = new AlertDialog.Builder(ControlPanelActivity.this);
        builder.setTitle(R.string.select_map_dialog_title);

        View view = getLayoutInflater().inflate(R.layout.select_map_dialog, null);

        PackageManager pm = getPackageManager();

        LinearLayout firstLayout = (LinearLayout) view.findViewById(R.id.first_app);
        ImageView firstIcon = (ImageView) view.findViewById(R.id.first_app_icon);
        TextView firstName = (TextView) view.findViewById(R.id.first_app_name);
        LinearLayout secondLayout = (LinearLayout) view.findViewById(R.id.second_app);
        ImageView secondIcon = (ImageView) view.findViewById(R.id.second_app_icon);
        TextView secondName = (TextView) view.findViewById(R.id.second_app_name);
        LinearLayout thirdLayout = (LinearLayout) view.findViewById(R.id.third_app);
        ImageView thirdIcon = (ImageView) view.findViewById(R.id.third_app_icon);
        TextView thirdName = (TextView) view.findViewById(R.id.third_app_name);


        Logger.logError("packageInfo", "packageInfo ==>" + packages);
        // Logs the map package list found by CommonUtils.findMapApps.
        switch (packages.size()) {
            case 3:
                firstApp = packages.get(0);
                secondApp = packages.get(1);
                thirdApp = packages.get(2);
                break;
            case 2:
                firstApp = packages.get(0);
                secondApp = packages.get(1);
                break;
            case 1:
                firstApp = packages.get(0);
                break;
            default:
                break;
        }

        // Each row shows the app's icon and label from the PackageManager. A tap starts walking
        // navigation from the user's position to the car in that app, then closes the dialog.
        if (firstApp != null){
            firstIcon.setImageDrawable(firstApp.applicationInfo.loadIcon(pm));
            firstName.setText(firstApp.applicationInfo.loadLabel(pm));
            firstLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.openWalkNavigation(ControlPanelActivity.this, MainActivity.mCurrentLatLng, carInfo, firstApp.packageName);

                    if (selectMapDialog != null){
                        selectMapDialog.dismiss();
                    }
                }
            });
        }

        if (secondApp != null){
            secondLayout.setVisibility(View.VISIBLE);
            secondIcon.setImageDrawable(secondApp.applicationInfo.loadIcon(pm));
            secondName.setText(secondApp.applicationInfo.loadLabel(pm));
            secondLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.openWalkNavigation(ControlPanelActivity.this, MainActivity.mCurrentLatLng, carInfo, secondApp.packageName);

                    if (selectMapDialog != null){
                        selectMapDialog.dismiss();
                    }
                }
            });
        }

        if (thirdApp != null){
            thirdLayout.setVisibility(View.VISIBLE);
            thirdIcon.setImageDrawable(thirdApp.applicationInfo.loadIcon(pm));
            thirdName.setText(thirdApp.applicationInfo.loadLabel(pm));
            thirdLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.openWalkNavigation(ControlPanelActivity.this, MainActivity.mCurrentLatLng, carInfo, thirdApp.packageName);

                    if (selectMapDialog != null){
                        selectMapDialog.dismiss();
                    }
                }
            });
        }

        builder.setView(view);
        // Stored so that the row listeners and onStop can dismiss it.
        selectMapDialog = builder.create();
        selectMapDialog.show();
    }



    /** 开锁对话框 */
    private void showUnLockDialog() {
        // Inflates the unlock layout and rebinds the shared unlock view fields before sending the
        // command, because onRemoteControlSuccess and onRemoteControlFail update exactly these
        // views. The dialog cannot be cancelled, so it stays until a result handler closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.unlock_dialog, null);
        builder.setView(view);
        carFrontGlass = (ImageView) view.findViewById(R.id.car_front_glass);
        carFrontDoor = (ImageView) view.findViewById(R.id.car_front_door);
        carFrontLight = (ImageView) view.findViewById(R.id.car_front_light);
        unlockLoading = (ProgressBar) view.findViewById(R.id.unlock_loading);
        unlockFinished = (ImageView) view.findViewById(R.id.unlock_finished);
        unlockText = (TextView) view.findViewById(R.id.unlock_text);
        unlockErrorMessage = (TextView) view.findViewById(R.id.unlock_error_message);
        builder.setCancelable(false);
        unlockDialog = builder.create();
        unlockDialog.show();

        CarControlManager.getInstance().remoteControl("UnlockDoor");
    }

    /** 开锁扫码时 */
    private void showScanUnLockDialog() {
        // Same dialog as showUnLockDialog, but sends a rent request for the scanned carId instead
        // of an unlock command on the current order.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.unlock_dialog, null);
        builder.setView(view);
        carFrontGlass = (ImageView) view.findViewById(R.id.car_front_glass);
        carFrontDoor = (ImageView) view.findViewById(R.id.car_front_door);
        carFrontLight = (ImageView) view.findViewById(R.id.car_front_light);
        unlockLoading = (ProgressBar) view.findViewById(R.id.unlock_loading);
        unlockFinished = (ImageView) view.findViewById(R.id.unlock_finished);
        unlockText = (TextView) view.findViewById(R.id.unlock_text);
        unlockErrorMessage = (TextView) view.findViewById(R.id.unlock_error_message);
        builder.setCancelable(false);
        unlockDialog = builder.create();
        unlockDialog.show();

        CarControlManager.getInstance().rentCar(carId);
    }

    /** 开锁动画 */
    private void startUnLockAnimation(final View glassView, final View carFrontDoor, final View carFrontLight, final AlertDialog unlockDialog) {
        // Marks the unlock as done and stops the order poll, because the ride has begun. If the
        // screen was not yet in used mode, it switches the flag and starts cost polling. The light
        // animator's end listener then switches the layouts, stops the countdown and closes the
        // dialog.
        ServerConfig.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                isUnlockSuccess = true;
                if (updateTimer != null) {
                    updateTimer.cancel();
                    updateTimer = null;
                }

                if (!isUsed) {
                    isUsed = true;
                    CarControlManager.getInstance().startCostPolling();
                }

                unlockFinished.setVisibility(View.VISIBLE);
                unlockLoading.setVisibility(View.GONE);
                unlockText.setText(getString(R.string.unlock_success_text));
                //获取属性属性值动画
                ObjectAnimator glassAnimator = ObjectAnimator.ofFloat(glassView, "alpha", 1, 0);
                ObjectAnimator doorAnimator = ObjectAnimator.ofFloat(carFrontDoor, "alpha", 0, 1);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(doorAnimator).with(glassAnimator);//两个动画同时开始
                animatorSet.setDuration(1000);

                // Light blinks from 0 to 1 to 0; a repeat count of 2 plays it three times, 1000 ms
                // each.
                final ObjectAnimator lightAnimator = ObjectAnimator.ofFloat(carFrontLight, "alpha", 0, 1, 0);
                lightAnimator.setDuration(1000);
                lightAnimator.setRepeatCount(2);

                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        carFrontDoor.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        //第一个动画完成，第二个动画开始
                        lightAnimator.start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                lightAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        carFrontLight.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // When the light animation ends, the screen switches to used mode and
                        // enables locking.
                        lockBtn.setEnabled(true);
                        reserveCenterLayout.setVisibility(View.GONE);
                        scanCenterLayout.setVisibility(View.GONE);
                        usedCenterLayout.setVisibility(View.VISIBLE);

                        usedButtonLayout.setVisibility(View.VISIBLE);
                        reserveButtonLayout.setVisibility(View.GONE);
                        scanButtonLayout.setVisibility(View.GONE);

                        actionTitle.setText(R.string.being_used_title);

                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }

                        countdownTimeView.setVisibility(View.INVISIBLE);

                        // Sets locked so that countdown ticks can post the charge notification.
                        CarControlManager.getInstance().locked = true;
                        if (unlockDialog != null) {
                            unlockDialog.dismiss();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                lightAnimator.start();
                animatorSet.start();
            }
        });
    }

    /** 鸣笛动画 */
    private void startWhistledAnimation(final View whistledSuccess, final AlertDialog whistledDialog) {
        // The parameters hide the fields of the same names; the success icon blinks three times,
        // 1000 ms each, and the dialog closes when the blinking ends.
        ServerConfig.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                whistledFinished.setVisibility(View.VISIBLE);
                whistledLoading.setVisibility(View.GONE);
                whistledText.setText(ControlPanelActivity.this.getString(R.string.whistled_success_text));
                //获取属性属性值动画
                final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(whistledSuccess, "alpha", 0, 1, 0);
                objectAnimator.setDuration(1000);
                objectAnimator.setRepeatCount(2);
                objectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        whistledSuccess.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (whistledDialog != null) {
                            whistledDialog.dismiss();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                objectAnimator.start();
            }
        });
    }

    /** 鸣笛对话框 */
    private void showWhistledDialog() {
        // Binds the whistle views before sending, since the success and failure handlers write to
        // them. A scanned car has no order yet, so it is addressed by carId; otherwise the whistle
        // goes through the current order.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.whistled_dialog, null);
        builder.setView(view);
        whistledSuccess = (ImageView) view.findViewById(R.id.whistled_success);
        whistledLoading = (ProgressBar) view.findViewById(R.id.whistled_loading);
        whistledFinished = (ImageView) view.findViewById(R.id.whistled_finished);
        whistledText = (TextView) view.findViewById(R.id.whistled_text);
        whistledErrorMessage = (TextView) view.findViewById(R.id.whistled_error_message);
        builder.setCancelable(false);
        whistledDialog = builder.create();
        whistledDialog.show();

        if (isScan) {
            CarControlManager.getInstance().whistle(carId);
        } else {
            CarControlManager.getInstance().remoteControl("Whistle");
        }

    }

    /** 关锁对话框 */
    private void showLockDialog() {
        // Reuses the unlock layout with the glass hidden and the door shown, the reverse of the
        // unlock start state, so the lock animation can fade the door out and the glass in.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.unlock_dialog, null);
        builder.setView(view);
        carFrontGlass = (ImageView) view.findViewById(R.id.car_front_glass);
        carFrontGlass.setVisibility(View.GONE);
        carFrontDoor = (ImageView) view.findViewById(R.id.car_front_door);
        carFrontDoor.setVisibility(View.VISIBLE);
        carFrontLight = (ImageView) view.findViewById(R.id.car_front_light);
        unlockLoading = (ProgressBar) view.findViewById(R.id.unlock_loading);
        unlockFinished = (ImageView) view.findViewById(R.id.unlock_finished);
        unlockText = (TextView) view.findViewById(R.id.unlock_text);
        unlockErrorMessage = (TextView) view.findViewById(R.id.unlock_error_message);
        builder.setCancelable(false);
        lockDialog = builder.create();
        lockDialog.show();

        CarControlManager.getInstance().remoteControl("LockDoor");
    }

    /** 关锁动画 */
    private void startLockAnimation(final View glassView, final View carFrontDoor, final View carFrontLight, final AlertDialog lockDialog) {
        // Reverse of the unlock animation: glass fades in while the door fades out, then the light
        // blinks. Unlike unlock, it changes no flags or timers; it only makes sure the used layout
        // is shown and closes the dialog.
        ServerConfig.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                unlockFinished.setVisibility(View.VISIBLE);
                unlockLoading.setVisibility(View.GONE);
                unlockText.setText(getString(R.string.lock_success_text));
                //获取属性属性值动画
                ObjectAnimator glassAnimator = ObjectAnimator.ofFloat(glassView, "alpha", 0, 1);
                ObjectAnimator doorAnimator = ObjectAnimator.ofFloat(carFrontDoor, "alpha", 1, 0);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(doorAnimator).with(glassAnimator);//两个动画同时开始
                animatorSet.setDuration(1000);

                final ObjectAnimator lightAnimator = ObjectAnimator.ofFloat(carFrontLight, "alpha", 0, 1, 0);
                lightAnimator.setDuration(1000);
                lightAnimator.setRepeatCount(2);

                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        glassView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        //第一个动画完成，第二个动画开始
                        lightAnimator.start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                lightAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        carFrontLight.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        reserveCenterLayout.setVisibility(View.GONE);
                        scanCenterLayout.setVisibility(View.GONE);
                        usedCenterLayout.setVisibility(View.VISIBLE);

                        usedButtonLayout.setVisibility(View.VISIBLE);
                        reserveButtonLayout.setVisibility(View.GONE);
                        scanButtonLayout.setVisibility(View.GONE);

                        countdownTimeView.setVisibility(View.INVISIBLE);
                        if (lockDialog != null) {
                            lockDialog.dismiss();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                lightAnimator.start();
                animatorSet.start();
            }
        });
    }

    /**
     * OK sends the cancel request, then makes the dialog non-cancellable and switches it to its
     * loading view. The dialog stays until a cancel or order-query result dismisses it.
     */
    private void showCancelReserveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ControlPanelActivity.this);

        View view = getLayoutInflater().inflate(R.layout.reserve_car_dialog, null);
        final LinearLayout reserveCarHintView = (LinearLayout) view.findViewById(R.id.reserve_car_hint_view);
        final LinearLayout reserveCarLoadingView = (LinearLayout) view.findViewById(R.id.reserve_car_loading_view);

        Button cancelBtn = (Button) view.findViewById(R.id.btn_cancel);
        Button okBtn = (Button) view.findViewById(R.id.btn_ok);

        builder.setView(view);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelReserveDialog != null) {
                    cancelReserveDialog.dismiss();
                }
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CarControlManager.getInstance().cancelReserveCar();    // 调用取消预约接口
                // The field read here was assigned by builder.create() below, before any button
                // could be tapped.
                cancelReserveDialog.setCancelable(false);
                reserveCarHintView.setVisibility(View.GONE);
                reserveCarLoadingView.setVisibility(View.VISIBLE);
            }
        });

        cancelReserveDialog = builder.create();
        cancelReserveDialog.show();
    }

    /**
     * OK disables itself and switches to a loading view before calling checkOut, so the request
     * cannot be sent twice. onCheckOutSuccess or onCheckOutFail then closes the dialog.
     */
    private void showReturnCarDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View view = getLayoutInflater().inflate(R.layout.return_car_dialog, null);
        final LinearLayout returnCarHintView = (LinearLayout) view.findViewById(R.id.return_car_hint_view);
        final TextView returnCarHintTitle = (TextView) view.findViewById(R.id.return_car_hint_title);
        final LinearLayout returnCarLoadingView = (LinearLayout) view.findViewById(R.id.return_car_loading_view);

        SimpleDraweeView loadIcon = (SimpleDraweeView) view.findViewById(R.id.load_icon);

        Uri uri = Uri.parse("res://" + ControlPanelActivity.this.getPackageName() + "/" + R.drawable.circle_loading);

        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .build();

        loadIcon.setController(controller);
        builder.setView(view);
        Button okBtn = (Button) view.findViewById(R.id.btn_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                returnCarDialog.setCancelable(false);

                returnCarHintTitle.setVisibility(View.GONE);
                returnCarHintView.setVisibility(View.GONE);
                returnCarLoadingView.setVisibility(View.VISIBLE);

                CarControlManager.getInstance().checkOut();
            }
        });

        Button cancelBtn = (Button) view.findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (returnCarDialog != null) {
                    returnCarDialog.dismiss();
                }
            }
        });

        returnCarDialog = builder.create();
        returnCarDialog.show();
    }

    /**
     * Confirming stops the reservation countdown, starts the 10 s order poll and then opens the
     * unlock dialog, which in scan mode is the rent dialog. Declining stops any poll that is
     * running.
     */
    private void showPromptChargingDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.reserve_car_fail_dialog_title)
                .setMessage(R.string.unlock_hint_dialog_message)
                .setPositiveButton(R.string.reserve_car_fail_dialog_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }

                        // 开始查询车费
                        startQueryCostTimerTask();

                        dialog.dismiss();

                        if (isScan) {
                            showScanUnLockDialog();
                        } else {
                            showUnLockDialog();
                        }
                    }
                })
                .setNegativeButton(R.string.unlock_hint_dialog_cancel_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (updateTimer != null) {
                            updateTimer.cancel();
                            updateTimer = null;
                        }
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * 显示预约计费提醒对话框
     */
    private void showReservedHintDialog() {
        // Shows the car's per-minute price in the notice. Without a cached car it falls back to a
        // fixed value formatted by CommonUtils.formatFloatNoZero.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.reserved_hint_dialog, null);
        TextView messageText = ((TextView) view.findViewById(R.id.message_text));

        CarInfo carInfo = CarControlManager.getInstance().getCarInfo();
        if (carInfo != null) {
            messageText.setText(getString(R.string.reserved_hint_dialog_message, carInfo.getPerMin()));
        } else {
            messageText.setText(getString(R.string.reserved_hint_dialog_message, CommonUtils.formatFloatNoZero(0.2f)));
        }

        Button okBtn = (Button) view.findViewById(R.id.btn_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recording the flag stops onStart from showing this notice again.
                AppPrefs.getInstance().setShowReservedHintDialog(true);
                if (reservedHintDialog != null) {
                    reservedHintDialog.dismiss();
                }
            }
        });

        builder.setView(view);

        builder.setCancelable(false);
        reservedHintDialog = builder.create();
        reservedHintDialog.show();
    }

    /** 联系客服对话框 */
    private void showSendCarHomeDialog() {
        // Confirming calls customer service through callCustomerService, which can also close this
        // screen.
        new AlertDialog.Builder(this)
                .setTitle(R.string.contact_customer_service_text)
                .setMessage(R.string.call_customer_dialog_text)
                .setPositiveButton(R.string.main_send_car_home_dialog_ok_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callCustomerService();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.main_send_car_home_dialog_cancel_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }


    private void showBottomSheetDialog() {
        // The number dialled is whatever text the call button shows.
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.customer_service_dialog, null);
        final Button callCustomerBtn = (Button) view.findViewById(R.id.call_customer);
        callCustomerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number dialled is the button's visible text. Launching ACTION_CALL needs the
                // CALL_PHONE permission; without it the permission is asked for, and the call
                // follows once it is granted.
                if (!CommonUtils.hasCallPermission(ControlPanelActivity.this)) {
                    mBottomSheetDialog.dismiss();
                    return;
                }
                String phoneNumber = callCustomerBtn.getText().toString();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + phoneNumber));
                startActivity(intent);

                if (mBottomSheetDialog != null) {
                    mBottomSheetDialog.dismiss();
                }
            }
        });

        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBottomSheetDialog != null) {
                    mBottomSheetDialog.dismiss();
                }
            }
        });
        mBottomSheetDialog.setContentView(view);

        /** 添加这一行即为去掉自带背景 */
        mBottomSheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        mBottomSheetDialog.show();
    }

    /** 更改使用车辆页面 */
    private void updateUseCarView() {
        // Shows the scan controls and the rent button. It is called inside updateView's posted
        // runnable, so it already runs on the UI handler.
        userStateHint.setVisibility(View.GONE);
        controlLayout.setVisibility(View.VISIBLE);
        scanDividingLine.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.VISIBLE);
        scanFailButtonLayout.setVisibility(View.GONE);
        reserveButtonLayout.setVisibility(View.GONE);
        usedButtonLayout.setVisibility(View.GONE);
        scanButtonLayout.setVisibility(View.VISIBLE);
        // Renting a scanned car goes through the same charging prompt as a reserved car.
        scanUseCarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isNetworkAvailable()) {
                    showPromptChargingDialog();
                } else {
                    CommonUtils.showFloatingTip(ControlPanelActivity.this.toast, getString(R.string.please_check_network_settings));
                }
            }
        });
    }

    /** 根据carInfo更新页面信息 */
    private void setData(final CarInfo carInfo) {
        // Null car info is ignored. Otherwise it hides the error layout and fills the details on
        // the UI handler; an empty mileage keeps the current text.
        if (carInfo != null) {
            ServerConfig.getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    successLayout.setVisibility(View.VISIBLE);
                    failLayout.setVisibility(View.GONE);

                    carIcon.setImageURI(carInfo.getCarImageUrl());

                    plateNumber.setText(carInfo.getPlateNumber());

                    if (!TextUtils.isEmpty(carInfo.getRemainingMileage())) {
                        remainingMileage.setText(getRemainingMileageText(carInfo.getRemainingMileage()));
                    }

                    carAddress.setText(carInfo.getAddress());

                    CharSequence unitPriceText = getUnitPriceText(getString(R.string.price_mark) + carInfo.getPerKm(), getString(R.string.price_mark) + carInfo.getPerMin());
                    unitPrice.setText(unitPriceText);
                    scanUnitPrice.setText(unitPriceText);

                    carModel.setText(carInfo.getBrand() + carInfo.getModel());
                }
            });
        }
    }

    /** 计时器的倒计时, 涉及UI操作 */
    private void startReserveCountdown(long time) {
        // Replaces any running countdown so that only one ticks, and shows the reserve layout. It
        // is called from initView and from order status "4", which resyncs to the server's
        // remaining time.
        ServerConfig.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }

                scanCenterLayout.setVisibility(View.GONE);
                usedCenterLayout.setVisibility(View.GONE);
                reserveCenterLayout.setVisibility(View.VISIBLE);
                countdownTimeView.setVisibility(View.VISIBLE);

                usedButtonLayout.setVisibility(View.GONE);
                scanButtonLayout.setVisibility(View.GONE);
                reserveButtonLayout.setVisibility(View.VISIBLE);

                // The notice threshold and text are read once per countdown start, from the
                // manager.
                showNotificationTime = CarControlManager.getInstance().getAutoChargingCountdown();
                notificationMessage = CarControlManager.getInstance().getAutoChargingNotice();
                timer = new CountDownTimer(time, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // From the tick where the remaining time drops to the threshold, every
                        // 1000 ms tick posts the notice while the screen is stopped (locked) and
                        // the engine is off, and only for order type 1. Example: time 900000 and
                        // threshold 300000 give notices from roughly 300 s remaining on.
                        if (millisUntilFinished <= showNotificationTime && CarControlManager.getInstance().locked && !CarControlManager.getInstance().engineOn) {
                            if (orderType == 1) {
                                CommonUtils.showChargeNotification(ControlPanelActivity.this, notificationMessage);
                            }
                        }
                        countdownTimeView.setText(CommonUtils.formatClock(millisUntilFinished));
                    }

                    @Override
                    public void onFinish() {
                        // At zero, the clock is set to 0 and the order poll starts, so the
                        // server's new status decides what the screen does next.
                        countdownTimeView.setText(CommonUtils.formatClock(0L));

                        // 预约成功后倒计时结束
                        if (orderType == 1) {
                            CarControlManager.getInstance().locked = true;
                        }

                        // 开始查询车费
                        startQueryCostTimerTask();
                    }
                }.start();
            }
        });
    }

    private void startQueryCostTimerTask() {
        Logger.logError("janedoe", "startQueryCostTimerTask ~");
        // Cleared so the new task queries until a status "5" answer sets it again.
        isQueryCostSuccess = false;
        if (updateTimer != null) {
            updateTimer.cancel();
            updateTimer = null;
        }

        // The task runs on the Timer thread, so the query and its callback start off the main
        // thread. Once the flag is set, the next run cancels the timer instead of querying.
        updateTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (isQueryCostSuccess) {
                    if (updateTimer != null) {
                        updateTimer.cancel();
                        updateTimer = null;
                    }
                } else {
                    getCarReservationInformationForNetwork();
                }
            }
        };

        // Always null after the cancel above, so every call creates a fresh Timer.
        if (updateTimer == null) {
            updateTimer = new Timer();
        }
        // First run right away, then every 10000 ms.
        updateTimer.schedule(updateTimerTask, 0, 10000);
    }

    private void showNoNetworkHint() {
        // Replaces the scan controls with a network hint whose button only closes the screen.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                controlLayout.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.GONE);
                scanFailButtonLayout.setVisibility(View.VISIBLE);
                userStateHint.setText(R.string.please_check_network_settings);
                scanFailButton.setText(R.string.confirm);
                scanFailButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        });
    }

    /**
     * The screen closes right after the dial intent is started. Without the CALL_PHONE permission
     * it is asked for and the screen stays open.
     */
    private void callCustomerService() {
        if (!CommonUtils.hasCallPermission(this)) {
            return;
        }
        // Dialling is delegated to CommonUtils.
        CommonUtils.callCustomerService(this);

        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves directly only in scan mode. In use it shows a tip and stays; during a
        // reservation it offers the cancel dialog instead. The method returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isScan) {
                finish();
            } else {
                if (isUsed) {
                    CommonUtils.showFloatingTip(this.toast, getString(R.string.car_is_used_toast_text));
                } else {
                    showCancelReserveDialog();
                }
            }
        }
        return false;
    }

    @Override
    protected void onNetDisConnected() {
        super.onNetDisConnected();
        // Only warns; polling and timers are left running.
        CommonUtils.showFloatingTip(this.toast, getString(R.string.please_check_network_settings));
    }

    @Override
    protected void onNetReConnected() {
        super.onNetReConnected();

        // Cost polling restarts only in used mode after a reconnect.
        if (isUsed) {
            CarControlManager.getInstance().startCostPolling();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.logError("janedoe", "onStart()~");
        // Removes any charge notification posted while the screen was in the background.
        CommonUtils.cancelChargeNotification(this);
        orderType = CarControlManager.getInstance().getOrderType();
        // Clearing locked stops countdown ticks from posting charge notifications while the screen
        // is visible.
        CarControlManager.getInstance().locked = false;
        // The charging notice appears only in reserve mode, for order type 1, and until the user
        // has confirmed it once.
        if (!isUsed && !isScan && !AppPrefs.getInstance().isShowReservedHintDialog()) {

            if (orderType == 1) {
                showReservedHintDialog();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Setting locked lets the still-running countdown post charge notifications while the
        // screen is hidden.
        CarControlManager.getInstance().locked = true;
        // The order poll stops, but the countdown keeps running and can start the poll again when
        // it ends.
        if (updateTimer != null) {
            updateTimer.cancel();
            updateTimer = null;
        }

        // Open command dialogs are closed because their animations and delayed dismisses need the
        // screen.
        if (whistledDialog != null) {
            whistledDialog.dismiss();
        }

        if (unlockDialog != null) {
            unlockDialog.dismiss();
        }

        if (lockDialog != null) {
            lockDialog.dismiss();
        }

        if (selectMapDialog != null){
            selectMapDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cost polling, the listener and the reservation countdown are released only here, so
        // they keep running while the screen is merely stopped.
        CarControlManager.getInstance().stopCostPolling();
        CarControlManager.getInstance().clearListener();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // The countdown may have started the order-info poll after onStop.
        if (updateTimer != null) {
            updateTimer.cancel();
            updateTimer = null;
        }
    }


    /** 获取预约车辆的信息正在使用车辆界面 */
    private void getCarReservationInformationForNetwork() {
        // Called from the retry button and from the order poll, which runs it on the Timer thread.
        // The cached car is shown first, then the server's answer replaces it.
        Logger.log("getCarReservationInformationForNetwork ~");
        CarInfo orderCarInfo = CarControlManager.getInstance().getCarInfo();      // 先显示已有信息,后面再根据网络返回重新赋值
        if (orderCarInfo != null) {
            setData(orderCarInfo);
            dismissWaitingDialog();
        }

        // The callback receives the server's car, order status and remaining reservation time.
        CarControlManager.getInstance().queryOrderInfo(new QueryReserveCallback() {
            @Override
            public void onQuerySuccess(final CarInfo carInfo, String orderStatus, long remainingTime) {
                // Both outcomes close the cancel dialog, which is how its loading state ends after
                // a 1053 cancel failure.
                if (cancelReserveDialog != null) {
                    cancelReserveDialog.dismiss();
                }

                if (carInfo != null) {
                    setData(carInfo);

                    // Status "4" also refreshes the walking distance from the new car position.
                    if (orderStatus.equals("4")) {
                        queryWalkingDistance(carInfo);
                    }
                }

                // "3" closes the screen except in scan mode. "4" resyncs the countdown. "5"
                // switches to used mode. "6" opens payment. Other statuses change nothing.
                switch (orderStatus) {
                    case "3":
                        if (!isScan) {
                            finish();
                        }
                        break;
                    case "4":
                        // Only a positive remaining time restarts the countdown; zero or less
                        // keeps the current countdown.
                        if (remainingTime > 0) {
                            startReserveCountdown(remainingTime);
                        }
                        break;
                    case "5":
                        // Posted because the poll callback may run off the main thread. Setting
                        // the flag makes any task run that is already queued cancel the timer
                        // rather than query again.
                        ServerConfig.getUiHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                isQueryCostSuccess = true;

                                if (updateTimer != null) {
                                    updateTimer.cancel();
                                    updateTimer = null;
                                }

                                lockBtn.setEnabled(true);
                                reserveCenterLayout.setVisibility(View.GONE);
                                scanCenterLayout.setVisibility(View.GONE);
                                usedCenterLayout.setVisibility(View.VISIBLE);

                                usedButtonLayout.setVisibility(View.VISIBLE);
                                reserveButtonLayout.setVisibility(View.GONE);
                                scanButtonLayout.setVisibility(View.GONE);

                                actionTitle.setText(R.string.being_used_title);
                                countdownTimeView.setVisibility(View.INVISIBLE);
                                // From here on the screen is in used mode, and cost updates come
                                // from polling.
                                isUsed = true;
                                CarControlManager.getInstance().startCostPolling();
                            }
                        });
                        break;
                    case "6":      // 已归还，请立即支付
                        // The car has been returned, so payment is due and this screen closes.
                        startActivity(new Intent(ControlPanelActivity.this, PayOrderActivity.class));
                        finish();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onQueryFail(String errorCode) {
                if (cancelReserveDialog != null) {
                    cancelReserveDialog.dismiss();
                }
            }
        });
    }
}
