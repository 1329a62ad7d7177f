/*
 * Runs the home screen of a car rental app: an AMap map with the user's location, nearby cars as
 * markers, return areas as an overlay, and a bottom panel that pages through car cards and draws a
 * walking route to the selected car. onCreate sets up the map, layout, permission and update
 * checks. onStart registers a network receiver, polls order info every 10 seconds for logged-in
 * users, and queries return areas; onStop undoes the receiver and the poll. Location fixes fill
 * mCurrentLatLng, which drives the car queries, and query callbacks switch to the UI thread with
 * runOnUiThread or a posted Runnable before touching views. mSelectCarIndex ties the ViewPager
 * page, the highlighted marker and the walking route together, with -1 meaning no selection. For
 * logged-in users isUpdateOrderInfoSuccess gates most buttons until the order poll succeeds, and
 * the poll result can send the user to the control panel or payment screens.
 */
package com.belleto.youcab;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.belleto.youcab.api.model.CarInfo;
import com.belleto.youcab.api.model.ReturnAreaInfo;
import com.belleto.youcab.api.model.UserInfo;
import com.belleto.youcab.callback.CarControlManager;
import com.belleto.youcab.callback.QueryCarsCallback;
import com.belleto.youcab.callback.QueryReserveCallback;
import com.belleto.youcab.callback.QueryReturnAreaCallback;
import com.belleto.youcab.callback.ReserveCarCallback;
import com.belleto.youcab.forceupdate.ForceUpdateManager;
import com.belleto.youcab.forceupdate.UpdateListener;
import com.belleto.youcab.overlay.RentCarOverlay;
import com.belleto.youcab.overlay.ReturnAreaOverlay;
import com.belleto.youcab.overlay.WalkRouteOverlay;
import com.belleto.youcab.pay.deposit.view.PayDepositActivity;
import com.belleto.youcab.pay.order.view.PayOrderActivity;
import com.belleto.youcab.qrcode.ScanQRCodeActivity;
import com.belleto.youcab.user.AuthenticationActivity;
import com.belleto.youcab.user.LoginActivity;
import com.belleto.youcab.user.PersonalCenterActivity;
import com.belleto.youcab.user.UserInfoListener;
import com.belleto.youcab.user.UserManager;
import com.belleto.youcab.util.ActivityHelper;
import com.belleto.youcab.util.CommonUtils;
import com.belleto.youcab.view.CustomViewPager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity implements AMap.OnMarkerClickListener,
        AMap.OnMyLocationChangeListener, RouteSearch.OnRouteSearchListener, QueryCarsCallback, QueryReturnAreaCallback, UserInfoListener {

    /**
     * Stroke (alpha 180) and fill (alpha 10) of the accuracy circle drawn around the location icon
     * by initMap's MyLocationStyle.
     */
    private static final int STROKE_COLOR = Color.argb(180, 3, 145, 255);
    private static final int FILL_COLOR = Color.argb(10, 0, 0, 180);

    /**
     * Zoom used when the first fix centres the map and when closeBottom recentres it.
     */
    public static final int MAP_SCALE_LEVEL = 12;
    /**
     * Latest non-zero fix, written only by onMyLocationChange. It stays null until the first fix,
     * so the car-loading paths check it before querying.
     */
    public static LatLng mCurrentLatLng;
    /**
     * The latest non-zero location fix, updated on every fix; CheckOutActivity sends it.
     */
    public static LatLng mUploadLatLng;

    private RouteSearch mRouteSearch;
    private WalkRouteResult mWalkRouteResult;
    private WalkRouteOverlay walkRouteOverlay;

    private AMap aMap;
    private MapView mMapView = null;
    /**
     * Lets onMyLocationChange centre the camera once. After that the user is free to pan.
     */
    boolean isFirstGetLocation = true;

    private RentCarOverlay rentCarOverlay;
    private MyLocationStyle myLocationStyle;
    private UiSettings mMapUiSettings;

    /**
     * Asks the next location fix to query parking cars. It is set by onStart, by closeBottom(true)
     * and by getParkingcars when no location is known. onMyLocationChange and onQueryCarsSuccess
     * clear it.
     */
    private boolean isNeedLoadParkingCar = true;
    /**
     * Set by the order poll's success callback, possibly off the UI thread, and read by the timer
     * task and isUpdateInfoSuccess. startUpdateOrderInfo resets it, and so does a connectivity
     * broadcast that carries no network info.
     */
    private boolean isUpdateOrderInfoSuccess = false;

    /**
     * Last known connection state. The receiver compares against it so the reconnect refresh runs
     * once per disconnected-to-connected transition. onStart seeds it from
     * CommonUtils.isNetworkAvailable.
     */
    public boolean isNetCurrentConnected = false;

    /**
     * Marks an explicit request to show cars. The next onQueryCarsSuccess or onQueryCarsFail opens
     * the panel with that result and then clears the flag. Results without it only refresh markers
     * or an already open list.
     */
    public static boolean isShowBottomCarInfo = false;
    private AlertDialog nonForceUpdateDialog;

    private TextView mCarPositionText;
    private TextView mTopRemindView;

    private Button userCenter;
    private Button locationCenterBtn;
    private Button scan;

    //bottom car info
    private View parkingCarLayout;
    private View loadingCarView;
    private View loadCarSuccessView;
    private View loadCarFailView;

    private Button getCarBtn;
    private Button bottomLocationBtn;

    private Button mConfirmUseCarBtn;
    private Button mSendCarHomeBtn;
    private Button mBackBtn;

    private ProgressBar reserveLoading;

    private CarInfoPageAdapter carInfoPageAdapter;
    private CustomViewPager viewPager;

    /**
     * Car list from the latest successful query, replaced as a whole by onQueryCarsSuccess. It may
     * be null (before any query, or after a failure while the list is hidden). showLoadCarFail
     * empties it in place.
     */
    private ArrayList<CarInfo> carInfos;

    /**
     * Request code used when the app details settings screen is opened from the map and camera
     * permission dialogs.
     */
    private static final int REQUEST_PERMISSION_SETTING = 13;

    private static final int TAKE_PHOTO_PERMISSION_REQUEST_CODE = 11;
    private static final int MAP_PERMISSION_REQUEST_CODE = 12;

    private AlertDialog forceUpdateDialog;

    /**
     * Timer driving the order poll. startUpdateOrderInfo replaces it on each call, and the task,
     * onStop and startUpdateOrderInfo cancel it and set it to null.
     */
    private Timer updateOrderInfoTimer;
    private TimerTask updateOrderInfoTimerTask;

    /**
     * Index into carInfos of the car shown in the panel; -1 means none. getSelectCar bounds-checks
     * it, so a stale value yields null rather than an exception.
     */
    private int mSelectCarIndex = -1;
    /**
     * True from queryWalkPath until onWalkRouteSearched. While set, the ViewPager touch listener
     * swallows touches, so the page cannot change under a pending route query.
     */
    private boolean isQueringWalkPath = false;

    private final String TAG = "MainActivity";

    /**
     * Handles connectivity broadcasts. The Wi-Fi actions registered in registNetChange also arrive
     * here but fail the action check and are ignored.
     */
    private BroadcastReceiver mNetworkChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                ConnectivityManager manager =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // A null active network means no connection at all. That branch also drops
                // isUpdateOrderInfoSuccess, so logged-in users are gated again until the poll
                // succeeds.
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info != null) {
                    if (info.isConnected()) {
                        // Only a transition from disconnected to connected refreshes. Repeated
                        // connected broadcasts, including the sticky one delivered on
                        // registration, do nothing because the flag is already true.
                        if (!isNetCurrentConnected) {
                            isNetCurrentConnected = true;
                            //connected
                            UserManager.getInstance().updateUserInfo();
                            // On reconnect it restarts the order poll and reloads user info,
                            // nearby cars, return areas and the update check. getParkingcars
                            // defers the car query if no fix exists yet.
                            startUpdateOrderInfo();
                            getParkingcars(mCurrentLatLng);
                            CarControlManager.getInstance().queryReturnAreas(MainActivity.this);
                            ForceUpdateManager.getInstance().checkUpdate();
                        }
                    } else {
                        isNetCurrentConnected = false;
                        checkNet();
                    }
                } else {
                    isUpdateOrderInfoSuccess = false;
                    isNetCurrentConnected = false;
                    checkNet();
                }
            }
        }
    };

    /**
     * Opens the personal centre when a token exists and login otherwise. showBottom swaps this
     * listener out while the car panel is open.
     */
    private View.OnClickListener userCenterListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignored while the poll has not succeeded for a logged-in user, and while a
            // reservation request is in flight.
            if (isUpdateInfoSuccess() && !isRentingCar) {
                if (!TextUtils.isEmpty(AppPrefs.getInstance().getToken())) {
                    startActivity(new Intent(MainActivity.this, PersonalCenterActivity.class));
                } else {
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                }
            }
        }
    };

    /**
     * Installed on the user-centre button by showBottom, so the same button collapses the panel
     * and asks the next fix to reload cars.
     */
    private View.OnClickListener packUpListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isUpdateInfoSuccess() && !isRentingCar) {
                closeBottom(true);
            }
        }
    };

    /**
     * Recentres on the last fix and keeps the current zoom. aMap is null only before initMap runs.
     */
    private View.OnClickListener locationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (aMap != null) {
                aMap.moveCamera(CameraUpdateFactory.newLatLng(mCurrentLatLng));
            }
        }
    };

    /**
     * True between a confirm tap and the reservation callback. While true, back, pack-up,
     * send-home and car query results are ignored so the selected car cannot change mid-request.
     */
    private boolean isRentingCar = false;
    private View.OnClickListener confirmUseCarListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // isUpdateInfoSuccess runs first, so a logged-in user whose poll has not succeeded
            // sees no status dialogs. checkUserStatus then shows its own dialog or login screen on
            // failure.
            if (isUpdateInfoSuccess() && checkUserStatus()) {
                if (getSelectCar() != null) {
                    // Locks the button and paging before the asynchronous reserve call. Both
                    // reserveCarListener paths unlock it.
                    updateRentingCar(true);
                    CarControlManager.getInstance().reserveCar(getSelectCar().getCarId());
                }
            }
        }
    };

    private View.OnClickListener sendCarHomeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the customer-service dialog follows. It needs the same login, status and
            // deposit checks as reserving.
            if (!isRentingCar && checkUserStatus()) {
                showSendCarHomeDialog();
            }
        }
    };

    /**
     * Registered with CarControlManager in onStart and onNewIntent, and cleared in onDestroy. Both
     * methods switch to the UI thread for view work.
     */
    private ReserveCarCallback reserveCarListener = new ReserveCarCallback() {
        @Override
        public void onReserveSuccess() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateRentingCar(false);
                }
            });

            // Must run before closeBottom: its posted Runnable sets mSelectCarIndex to -1, after
            // which getSelectCar would return null. closeBottom(false) leaves isNeedLoadParkingCar
            // false, so no car reload follows the reservation.
            CarControlManager.getInstance().setCarInfo(getSelectCar());
            startControlPanelActivity(false);
            closeBottom(false);
        }

        @Override
        public void onReserveFail(final String errorCode) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateRentingCar(false);

                    // Codes are compared as strings. Any code not listed falls to the same dialog
                    // as the first group, which offers to reload nearby cars.
                    switch (errorCode) {
                        case "1017":
                        case "1018":
                        case "1019":
                            showOtherReservedDialog();
                            break;
                        case "1030":
                        case "1024":
                        case "1025":
                            // This group restarts the order poll so that its bookStatus routing
                            // decides the next screen, and closes the panel without reloading
                            // cars.
                            startUpdateOrderInfo();
                            closeBottom(false);
                            break;
                        case "666": //网络
                            Toast.makeText(MainActivity.this, R.string.common_net_error_remind, Toast.LENGTH_SHORT).show();
                            break;
                        case "1022":
                            showDepositUnPayDialog();
                            break;
                        case "1023":
                            showDepositRefundingDialog();
                            break;
                        case "1035": //未完善资料
                            showNoAuditDialog();
                            break;
                        case "1036"://待审核状态
                            showAuditingDialog();
                            break;
                        case "1060"://黑名单
                            UserManager.getInstance().showBlackListDialog(MainActivity.this);
                            break;
                        case "1052":
                            UserManager.getInstance().showForcedPeccancyDialog(MainActivity.this);
                            // Records dialog state 2 in UserManager after showing its dialog. The
                            // value is used as it stands.
                            UserManager.getInstance().setDialogState(2);
                            break;
                        case "1055":
                            // Opens the manual audit screen and closes the panel without a car
                            // reload.
                            startActivity(new Intent(MainActivity.this, ManualAuditActivity.class));
                            closeBottom(false);
                            break;
                        default:
                            showOtherReservedDialog();
                            break;
                    }
                }
            });
        }
    };

    /**
     * Returns silently without the call permission. onRequestPermissionsResult calls it again when
     * a grant arrives under CommonUtils.CALL_PHONE_PERMISSION_REQUEST_CODE.
     */
    private void callCustomerService() {
        if (!CommonUtils.hasCallPermission(this)) {
            return;
        }
        CommonUtils.callCustomerService(this);
    }

    /**
     * Checks only the GPS provider. When it is off, the settings prompt opens and false is
     * returned. Callers act only on the side effect.
     */
    private boolean checkGPS() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean status = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!status) {
            showOpenGpsDialog();
            return false;
        }
        return true;
    }

    /**
     * Only shows a toast; it changes no state and retries nothing.
     */
    private void checkNet() {
        if (!CommonUtils.isNetworkAvailable()) {
            Toast.makeText(this, R.string.please_check_network_settings, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true only for a logged-in user whose status is not 1, 2 or 4 and whose deposit
     * status is 1 or any value other than 0 and 2. Every false path shows a dialog or opens login.
     */
    private boolean checkUserStatus() {
        boolean result = false;

        // Both a stored phone number and a token are required. Status 2 is tested before 4 and 1,
        // and the deposit is looked at only when the status matches none of them.
        if (!TextUtils.isEmpty(AppPrefs.getInstance().getPhoneNumber()) && !TextUtils.isEmpty(AppPrefs.getInstance().getToken())) {
            if (UserManager.getInstance().getUserStatus() == 2) {
                showAuditingDialog();
            } else if (UserManager.getInstance().getUserStatus() == 4 || UserManager.getInstance().getUserStatus() == 1) {
                showNoAuditDialog();
            } else {

                if (UserManager.getInstance().getDepositStatus() == 1) {
                    result = true;//ok
                } else if (UserManager.getInstance().getDepositStatus() == 0) {
                    showDepositUnPayDialog();
                } else if (UserManager.getInstance().getDepositStatus() == 2) {
                    showDepositRefundingDialog();
                } else {
                    // A deposit status outside 0, 1 and 2 is let through like 1.
                    result = true;
                }
            }
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }

        return result;
    }

    /**
     * Resets the selection and the panel on the UI thread through the app's UI handler, so
     * reservation callbacks can call it from any thread. The reload flag is set immediately,
     * before the Runnable runs.
     */
    private void closeBottom(final boolean isNeedLoadParkingCar) {
        ServerConfig.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                mSelectCarIndex = -1;
                // Dropping the adapter makes isCarListShowing false, and the next
                // showLoadCarSuccess builds a fresh adapter.
                carInfoPageAdapter = null;
                // With -1 this refreshes markers with nothing highlighted and clears the walking
                // route.
                updateRentCarMarks(mSelectCarIndex);

                parkingCarLayout.setVisibility(View.GONE);
                userCenter.setBackgroundResource(R.drawable.user_center_bg_selector);
                userCenter.setOnClickListener(userCenterListener);

                scan.setVisibility(View.VISIBLE);
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mCurrentLatLng, MAP_SCALE_LEVEL));
            }
        });

        this.isNeedLoadParkingCar = isNeedLoadParkingCar;
    }

    /**
     * Without a location the query is deferred. onMyLocationChange sees the flag and calls back
     * here with the first usable fix.
     */
    private void getParkingcars(LatLng currLatlng) {
        if (currLatlng != null) {
            CarControlManager.getInstance().queryParkingCars(currLatlng, this);
        } else {
            isNeedLoadParkingCar = true;
        }
    }

    private CarInfo getSelectCar() {
        // Example: with 3 cars, index 3 or -1 returns null, and so does a null list. Only 0 to 2
        // return a car.
        return carInfos != null && mSelectCarIndex >= 0 && mSelectCarIndex < carInfos.size() ? carInfos.get(mSelectCarIndex) : null;
    }

    private void initBottom() {
        viewPager = (CustomViewPager) parkingCarLayout.findViewById(R.id.view_pager);
        // Returning true consumes the touch, so swipes are blocked while a walking route query is
        // pending.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return isQueringWalkPath;
            }
        });
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    private void initLayout() {
        mCarPositionText = (TextView) findViewById(R.id.car_position_text);

        userCenter = (Button) findViewById(R.id.user_center);
        userCenter.setOnClickListener(userCenterListener);

        scan = (Button) findViewById(R.id.scan);

        // Only logged. The scan button checks the permission again on each tap.
        int cameraPermissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        Logger.log("camera Permission = " + cameraPermissionState);

        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isUpdateInfoSuccess()) {
                    int permissionState = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA);
                    if (permissionState != PackageManager.PERMISSION_GRANTED) {
                        // onRequestPermissionsResult opens the scanner when this request is
                        // granted and shows the camera reminder otherwise.
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CAMERA}, TAKE_PHOTO_PERMISSION_REQUEST_CODE);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, ScanQRCodeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }
            }
        });

        locationCenterBtn = (Button) findViewById(R.id.get_location);
        locationCenterBtn.setOnClickListener(locationListener);

        getCarBtn = (Button) findViewById(R.id.get_car);
        getCarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isUpdateInfoSuccess()) {
                    // On Android M and later both the framework check and the support
                    // PermissionChecker must report granted. The latter also reflects app-op
                    // denial.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Logger.log("location permission = " + checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION));
                        Logger.log("location permission result = " + PermissionChecker.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION));

                        if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PermissionChecker.PERMISSION_GRANTED && PermissionChecker.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PermissionChecker.PERMISSION_GRANTED) {
                            // Without a fix nothing loads. checkGPS only prompts when the GPS
                            // provider is off.
                            if (mCurrentLatLng != null) {
                                getParkingcars(mCurrentLatLng);
                                // Marks this as an explicit request, so the query result opens the
                                // panel. The loading view stays up until then.
                                isShowBottomCarInfo = true;
                                showLoadingCar();
                            } else {
                                checkGPS();
                            }
                        } else {
                            showNeedMapPermissionRemind();
                        }
                    } else {
                        if (mCurrentLatLng != null) {
                            getParkingcars(mCurrentLatLng);
                            isShowBottomCarInfo = true;
                            showLoadingCar();
                        } else {
                            checkGPS();
                        }
                    }
                }
            }
        });

        parkingCarLayout = findViewById(R.id.bottom_car_detail);
        loadingCarView = parkingCarLayout.findViewById(R.id.loading_car);
        loadCarSuccessView = parkingCarLayout.findViewById(R.id.load_car_success);
        loadCarFailView = parkingCarLayout.findViewById(R.id.load_car_fail);
        bottomLocationBtn = (Button) findViewById(R.id.bottom_location);
        bottomLocationBtn.setOnClickListener(locationListener);

        // The confirm, spinner and send-home controls live in the success view, and the return
        // button lives in the failure view.
        mConfirmUseCarBtn = (Button) loadCarSuccessView.findViewById(R.id.confirm_use);
        reserveLoading = (ProgressBar) loadCarSuccessView.findViewById(R.id.reserve_loading);
        mSendCarHomeBtn = (Button) loadCarSuccessView.findViewById(R.id.send_car_home);
        mBackBtn = (Button) loadCarFailView.findViewById(R.id.return_btn);

        mTopRemindView = (TextView) findViewById(R.id.user_auditing);

        mConfirmUseCarBtn.setOnClickListener(confirmUseCarListener);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving the failure view closes the panel and lets the next fix reload cars.
                closeBottom(true);
            }
        });
        mSendCarHomeBtn.setOnClickListener(sendCarHomeListener);

        initBottom();
    }


    private void initMap() {
        if (aMap == null) {
            // The map comes from the MapView, so mMapView.onCreate must already have run (see
            // onCreate).
            aMap = mMapView.getMap();
        }

        CommonUtils.applyMapStyle(aMap);
        aMap.setMapCustomEnable(true);

        aMap.setOnMarkerClickListener(this);
        aMap.setMyLocationEnabled(true);

        mMapUiSettings = aMap.getUiSettings();
        mMapUiSettings.setZoomControlsEnabled(false);
        mMapUiSettings.setMyLocationButtonEnabled(false);
        mMapUiSettings.setTiltGesturesEnabled(false);
        mMapUiSettings.setRotateGesturesEnabled(false);

        myLocationStyle = new MyLocationStyle();
        myLocationStyle.strokeColor(STROKE_COLOR);
        myLocationStyle.strokeWidth(5);
        myLocationStyle.radiusFillColor(FILL_COLOR);
        // Fixes are requested every 2000 ms; each one arrives in onMyLocationChange.
        myLocationStyle.interval(2000);
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.mipmap.mark_location));
        // This location type shows and rotates the icon without following the user.
        // onMyLocationChange therefore centres the camera itself on the first fix.
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER);

        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setOnMyLocationChangeListener(this);

        // The listener is this activity. Only onWalkRouteSearched does work; the bus, drive and
        // ride callbacks are empty.
        mRouteSearch = new RouteSearch(this);
        mRouteSearch.setRouteSearchListener(this);
    }

    private boolean isCarListShowing() {
        // Both conditions are needed: closeBottom and showLoadCarFail null the adapter while the
        // success view may still be marked visible.
        return loadCarSuccessView.getVisibility() == View.VISIBLE && carInfoPageAdapter != null;
    }

    private boolean isUpdateInfoSuccess() {
        // Guests without a token always pass. Logged-in users pass only after the order poll has
        // succeeded, and a failing check also toasts if the network is down.
        if (TextUtils.isEmpty(AppPrefs.getInstance().getToken())) {
            return true;
        } else {
            if (!isUpdateOrderInfoSuccess) {
                checkNet();
            }
            return isUpdateOrderInfoSuccess;
        }
    }

    private void openDownloadUrl(String downloadUrl) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(downloadUrl));
        startActivity(intent);
    }

    /**
     * mCurrentLatLng must be non-null here. A car can be selected only after a query, and
     * getParkingcars queries only with a known location.
     */
    private void queryWalkPath() {
        CarInfo carInfo = getSelectCar();
        Logger.logError(TAG, "queryWalkPath () mCurrentCar = " + carInfo + " mSelectCarIndex = " + mSelectCarIndex);

        if (carInfo != null) {
            isQueringWalkPath = true;
            LatLonPoint start = new LatLonPoint(mCurrentLatLng.latitude, mCurrentLatLng.longitude);
            LatLonPoint end = new LatLonPoint(carInfo.getLatitude(), carInfo.getLongitude());

            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(start, end);
            // Mode 0 is passed to the walk query as it stands. calculateWalkRouteAsyn returns at
            // once, and the result arrives in onWalkRouteSearched.
            RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, 0);
            mRouteSearch.calculateWalkRouteAsyn(query);
        }
    }

    /**
     * Called from onStart and paired with unregisterReceiver in onStop. Registering twice without
     * that pairing would deliver each broadcast twice.
     */
    private void registNetChange() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(mNetworkChangeReceiver, intentFilter);
    }

    private void showAuditingDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.main_auditing_dialog_title)
                .setMessage(R.string.main_auditing_dialog_message)
                .setPositiveButton(R.string.main_auditing_dialog_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * Swaps the user-centre button into a collapse button and hides scan. closeBottom restores
     * both.
     */
    private void showBottom() {
        parkingCarLayout.setVisibility(View.VISIBLE);
        userCenter.setBackgroundResource(R.drawable.pack_up_btn_bg);
        userCenter.setOnClickListener(packUpListener);
        scan.setVisibility(View.GONE);
    }

    private void showDepositRefundingDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.common_remind_title)
                .setMessage(R.string.main_depositing_dialog_message)
                .setPositiveButton(R.string.main_depositing_dialog_ok_btn,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callCustomerService();
                            }
                        })
                .create().show();
    }

    private void showDepositUnPayDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.common_remind_title)
                .setMessage(R.string.main_un_deposit_dialog_message)
                .setPositiveButton(R.string.main_un_deposit_dialog_ok_btn,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(MainActivity.this, PayDepositActivity.class));
                            }
                        })
                .create().show();
    }

    /**
     * Built with setCancelable(false), so only its buttons close it. Each button calls finishAll
     * and finish; confirm opens the download link first.
     */
    private void showForceUpdateDialog(final String message, final String downloadUrl) { //不能取消
        // Consumes the pending notice, so showUpdateDialog takes the state-dialog path until
        // onUpdateAvailable fires again.
        isShowUpdateDialog = false;
        Logger.logError(TAG, "show force update dialog , message = " + message + " , downloadUrl = " + downloadUrl);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.force_update_dialog, null);
        TextView messageText = (TextView) view.findViewById(R.id.message_text);
        messageText.setText(message);

        Button btnConfirm = (Button) view.findViewById(R.id.btn_ok);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (forceUpdateDialog != null) {
                    forceUpdateDialog.dismiss();
                }

                openDownloadUrl(downloadUrl);
                // Finishes each activity the application has recorded; this one registers itself
                // through addActivity in onCreate.
                YoucabApplication.finishAll();

                MainActivity.this.finish();
            }
        });

        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        btnCancel.setText(getString(R.string.force_update_dialog_cancel_button));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (forceUpdateDialog != null) {
                    forceUpdateDialog.dismiss();
                }

                YoucabApplication.finishAll();
                MainActivity.this.finish();
            }
        });

        builder.setView(view);
        builder.setCancelable(false);
        forceUpdateDialog = builder.create();
        forceUpdateDialog.show();
    }

    /**
     * Clears the markers, the adapter and the list contents. The clear empties the same ArrayList
     * object that onQueryCarsSuccess stored.
     */
    private void showLoadCarFail() {
        showBottom();
        loadingCarView.setVisibility(View.GONE);
        loadCarSuccessView.setVisibility(View.GONE);
        loadCarFailView.setVisibility(View.VISIBLE);

        if (rentCarOverlay != null) {
            rentCarOverlay.clear();
        }

        if (carInfoPageAdapter != null) {
            carInfoPageAdapter = null;
        }

        if (carInfos != null) {
            carInfos.clear();
        }
    }

    private void showLoadCarSuccess(int selectIndex) {
        loadingCarView.setVisibility(View.GONE);
        loadCarSuccessView.setVisibility(View.VISIBLE);
        loadCarFailView.setVisibility(View.GONE);

        // Reuses the adapter while the panel stays open and builds a new one after closeBottom or
        // a failure has dropped it.
        if (carInfoPageAdapter == null) {
            carInfoPageAdapter = new CarInfoPageAdapter(carInfos);
            viewPager.setAdapter(carInfoPageAdapter);
        } else {
            carInfoPageAdapter.setCarInfos(carInfos);
        }

        // Pages to mSelectCarIndex, not to the parameter. Every caller sets the field to the
        // passed index first.
        viewPager.setCurrentItem(mSelectCarIndex);

        // Example: the first of 5 cars passes 1 and 5 to formatCountSpan.
        mCarPositionText.setText(CommonUtils.formatCountSpan(selectIndex + 1, carInfos.size()));
        showBottom();
    }

    private void showLoadingCar() {
        showBottom();
        loadingCarView.setVisibility(View.VISIBLE);
        loadCarSuccessView.setVisibility(View.GONE);
        loadCarFailView.setVisibility(View.GONE);

        SimpleDraweeView loadingView = (SimpleDraweeView) loadingCarView.findViewById(R.id.loading_car_img);

        Uri uri = Uri.parse("res://" + getPackageName() + "/" + R.drawable.circle_loading);
        DraweeController controller = Fresco.newDraweeControllerBuilder().
                setUri(uri).
                setAutoPlayAnimations(true).
                build();
        loadingView.setController(controller);
    }

    private void showNeedMapPermissionRemind() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.open_map_permission_title)
                .setMessage(R.string.open_map_permission_message)
                .setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this app's settings page so the user can grant location by hand.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    private void showNoAuditDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.common_remind_title)
                .setMessage(R.string.main_un_audit_dialog_message)
                .setPositiveButton(R.string.main_un_audit_dialog_ok_btn,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(MainActivity.this, AuthenticationActivity.class));
                            }
                        })
                .create().show();
    }

    private void showNonForceUpdateDialog(int id, final String message, final String downloadUrl) {
        isShowUpdateDialog = false;
        Logger.logError(TAG, "show force update dialog , message = " + message + " , downloadUrl = " + downloadUrl + " , noticeId = " + id);

        // Storing the id means showUpdateDialog skips this notice once it has been seen, because
        // it compares noticeId with the stored id.
        AppPrefs.getInstance().setNoticeId(id);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.force_update_dialog, null);
        TextView messageText = (TextView) view.findViewById(R.id.message_text);
        messageText.setText(message);

        Button btnConfirm = (Button) view.findViewById(R.id.btn_ok);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nonForceUpdateDialog != null) {
                    nonForceUpdateDialog.dismiss();
                }

                openDownloadUrl(downloadUrl);
            }
        });

        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        btnCancel.setText(getString(R.string.non_force_update_dialog_cancel_button));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nonForceUpdateDialog != null) {
                    nonForceUpdateDialog.dismiss();
                }
            }
        });

        // Unlike the forced dialog this one stays cancelable, and neither button closes the app.
        builder.setView(view);
        nonForceUpdateDialog = builder.create();
        nonForceUpdateDialog.show();
    }

    private void showOpenGpsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.open_gps_remind);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system location settings with request code 0.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 0);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    private void showOtherReservedDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.reserve_car_fail_dialog_title)
                .setMessage(R.string.reserve_car_fail_dialog_message)
                .setPositiveButton(R.string.reserve_car_fail_dialog_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirm reloads nearby cars and reopens the panel in its loading state.
                        // Without a fix it only shows a toast.
                        dialog.dismiss();
                        if (mCurrentLatLng != null) {
                            showLoadingCar();
                            isShowBottomCarInfo = true;
                            getParkingcars(mCurrentLatLng);
                        } else {
                            Toast.makeText(MainActivity.this, R.string.latlng_error_remind, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .create().show();
    }

    private void showSendCarHomeDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.main_send_car_home_dialog_title)
                .setMessage(R.string.main_send_car_home_dialog_message)
                .setPositiveButton(R.string.main_send_car_home_dialog_ok_btn,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callCustomerService();
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(R.string.main_send_car_home_dialog_cancel_btn,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .create().show();
    }

    /**
     * Pending update notice, written by forceUpdateListener and read by showUpdateDialog. The flag
     * says a notice is waiting; the other fields hold its type, id, text and link.
     */
    private boolean isShowUpdateDialog = false;
    private int noticeType = -1;
    private int noticeId = -1;
    private String prompt = "";
    private String downloadUrl = "";

    private void showUpdateDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Decision order: no pending notice, or a type other than 0 or 1, shows the
                // UserManager state dialog. Type 0 always shows the forced dialog. Type 1 shows
                // the optional dialog only when its id differs from the stored one. Example: type
                // 1, id 7, stored 7 goes to the state dialog.
                if (isShowUpdateDialog) {
                    if (noticeType == 0) {//强制
                        showForceUpdateDialog(prompt, downloadUrl);
                    } else if (1 == noticeType) {
                        if (noticeId != AppPrefs.getInstance().getNoticeId() && isShowUpdateDialog) {
                            showNonForceUpdateDialog(noticeId, prompt, downloadUrl);
                        } else {
                            UserManager.getInstance().showDialogForState(MainActivity.this);
                        }
                    } else {
                        UserManager.getInstance().showDialogForState(MainActivity.this);
                    }
                } else {
                    UserManager.getInstance().showDialogForState(MainActivity.this);
                }
            }
        });
    }

    /**
     * isUsed is false after a fresh reservation or bookStatus 4, and true for bookStatus 5.
     */
    private void startControlPanelActivity(boolean isUsed) {
        Logger.logError("updateOrderInfo", "startControlPanelActivity()");
        Intent intent = new Intent(this, ControlPanelActivity.class);
        intent.putExtra("isUsed", isUsed);
        startActivity(intent);
    }

    private void startUpdateOrderInfo() {
        Logger.logError("updateOrderInfo", "startUpdateOrderInfo");
        // Resets the flag first, so logged-in users are gated until the new poll succeeds.
        isUpdateOrderInfoSuccess = false;
        if (updateOrderInfoTimer != null) {
            updateOrderInfoTimer.cancel();
            updateOrderInfoTimer = null;
        }

        // Runs on the Timer thread. After a success, the next tick cancels the timer. Example:
        // success on the immediate first run is detected at 10 s, and the timer stops then.
        updateOrderInfoTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (isUpdateOrderInfoSuccess) {
                    if (updateOrderInfoTimer != null) {
                        updateOrderInfoTimer.cancel();
                        updateOrderInfoTimer = null;
                    }
                } else {
                    updateUserOrderInfo();
                }
            }
        };

        // The timer was cancelled and nulled above, so each call creates a new one; a cancelled
        // Timer cannot be scheduled again.
        if (updateOrderInfoTimer == null) {
            updateOrderInfoTimer = new Timer();
        }

        // No delay, then every 10000 ms until the flag is set or onStop cancels the timer.
        updateOrderInfoTimer.schedule(updateOrderInfoTimerTask, 0, 10000L);
    }

    /**
     * Keeps the markers and the walking route in line with the selection. The overlay is created
     * on the first non-empty list, and later calls update or clear it. A selection starts a route
     * query; -1 clears the route.
     */
    private void updateRentCarMarks(int selectIndex) {
        if (aMap != null) {
            if (rentCarOverlay == null) {
                if (carInfos != null && carInfos.size() > 0) {
                    // The first creation passes no selection, so a selected marker is highlighted
                    // only from the next call onward.
                    rentCarOverlay = new RentCarOverlay(aMap, carInfos);
                }
            } else {
                if (carInfos != null && carInfos.size() > 0) {
                    rentCarOverlay.update(carInfos, selectIndex);
                } else {
                    rentCarOverlay.clear();
                }
            }

            if (selectIndex < 0) {
                isQueringWalkPath = false;

                if (walkRouteOverlay != null) {
                    walkRouteOverlay.clear();
                }
            } else {
                queryWalkPath();
            }
        }
    }

    /**
     * true disables the confirm button, hides its text behind a spinner and stops paging. false
     * restores paging, the text, the background and the enabled state.
     */
    private void updateRentingCar(boolean isRent) {
        isRentingCar = isRent;
        if (isRentingCar) {
            mConfirmUseCarBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_btn_normal));
            mConfirmUseCarBtn.setEnabled(false);
            reserveLoading.setVisibility(View.VISIBLE);
            mConfirmUseCarBtn.setText("");
            viewPager.setCanScroll(false);
        } else {
            viewPager.setCanScroll(true);
            reserveLoading.setVisibility(View.GONE);
            mConfirmUseCarBtn.setText(R.string.main_confirm_use_car);
            mConfirmUseCarBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_btn_bg));
            mConfirmUseCarBtn.setEnabled(true);
        }
    }

    private void updateUserOrderInfo() {
        Logger.logError("updateOrderInfo", " updateUserOrderInfo()");
        // Without both a phone number and a token it returns, the flag stays false, and the timer
        // keeps firing every 10 seconds.
        if (TextUtils.isEmpty(AppPrefs.getInstance().getPhoneNumber()) || TextUtils.isEmpty(AppPrefs.getInstance().getToken())) {
            return;
        }

        CarControlManager.getInstance().queryOrderInfo(new QueryReserveCallback() {
            @Override
            public void onQuerySuccess(CarInfo carInfo, String bookStatus, long serverTime) {
                Logger.logError("updateOrderInfo", "onQueryReserveCarInfoSuccess bookStatus = " + bookStatus);

                // Set on the callback thread. The timer task reads it on its next tick and stops
                // the poll, so this routing runs once per poll cycle.
                isUpdateOrderInfoSuccess = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtils.dismissLoadingDialog();
                    }
                });

                // bookStatus 3 goes through the update/state dialog path, 4 and 5 open the control
                // panel, and 6 opens order payment. Any other value does nothing.
                switch (bookStatus) {
                    case "3":
                        showUpdateDialog();
                        break;
                    case "4":
                        startControlPanelActivity(false);
                        break;
                    case "5":
                        startControlPanelActivity(true);
                        break;
                    case "6":
                        startActivity(new Intent(MainActivity.this, PayOrderActivity.class));
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onQueryFail(String errorCode) {
                Logger.logError(TAG, "onQueryReserveCarInfoFail errorcode = " + errorCode);
            }
        });
    }

    public void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the first entry, coarse location, is checked. All three are requested together
            // when it is missing.
            String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (checkSelfPermission(permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, MAP_PERMISSION_REQUEST_CODE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The open panel closes first, unless a reservation is in flight; then back leaves the
        // screen as usual.
        if (parkingCarLayout.getVisibility() == View.VISIBLE && !isRentingCar) {
            closeBottom(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int rCode) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with the application so finishAll in the forced update dialog can close it.
        YoucabApplication.addActivity(this);

        setContentView(R.layout.activity_main);

        mMapView = (MapView) findViewById(R.id.map);
        // MapView needs every lifecycle call forwarded: onCreate here, and onResume, onPause,
        // onSaveInstanceState and onDestroy below.
        mMapView.onCreate(savedInstanceState);

        initMap();

        ActivityHelper.setup(this);
        ActivityHelper.register(this);

        // The layout must exist before any callback touches these views. The map comes first
        // because click listeners use aMap.
        initLayout();

        checkPermissions();
        checkGPS();

        // The listener is set before checkUpdate so the result is not missed.
        ForceUpdateManager.getInstance().setListener(forceUpdateListener);
        ForceUpdateManager.getInstance().checkUpdate();
        Logger.logError(TAG, "onCreate() queryUpdate ~");

        UserManager.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        YoucabApplication.removeActivity(this);

        mMapView.onDestroy();

        // Detaches every callback this activity registered with the singleton managers, so none
        // calls back into a destroyed activity.
        CarControlManager.getInstance().clearReserveCallback();
        ForceUpdateManager.getInstance().clearListener();
        UserManager.getInstance().removeListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int rCode) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // When allowed, returning true consumes the click. Unknown markers (index -1) change
        // nothing. When gated, false lets AMap's default handling run.
        if (isUpdateInfoSuccess()) {
            int selectIndex = -1;
            if (rentCarOverlay != null) {
                selectIndex = rentCarOverlay.findCarIndex(marker);
                if (selectIndex >= 0) {
                    mSelectCarIndex = selectIndex;

                    // A hidden list is opened at the tapped car. An open list is paged instead,
                    // and onPageSelected then updates the markers and the route.
                    if (!isCarListShowing()) {
                        showLoadCarSuccess(mSelectCarIndex);
                        updateRentCarMarks(mSelectCarIndex);
                    } else {
                        viewPager.setCurrentItem(mSelectCarIndex);
                    }
                }
            }

            Logger.logError(TAG, "onMarkerClick() carIndex = " + selectIndex);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onMyLocationChange(Location location) {
        if (location != null) {
            // A fix with zero latitude or zero longitude is skipped. Example: (0, 30.5) changes
            // nothing.
            if (location.getLatitude() != 0 && location.getLongitude() != 0) {
                mUploadLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                mCurrentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                // Only the first fix moves the camera.
                if (isFirstGetLocation) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mCurrentLatLng, MAP_SCALE_LEVEL));
                    // The style is set again right after the first centring.
                    aMap.setMyLocationStyle(myLocationStyle);
                    isFirstGetLocation = false;
                }

                if (isNeedLoadParkingCar) {
                    // Cleared before querying, so a stream of fixes triggers one query per
                    // request.
                    isNeedLoadParkingCar = false;
                    getParkingcars(mCurrentLatLng);
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Re-registers the listeners and re-runs the update check when this activity is brought
        // back by an intent rather than created again.
        UserManager.getInstance().addListener(this);
        CarControlManager.getInstance().setReserveCallback(reserveCarListener);
        ForceUpdateManager.getInstance().setListener(forceUpdateListener);
        ForceUpdateManager.getInstance().checkUpdate();
        Logger.logError(TAG, "onNewIntent");
    }

    @Override
    protected void onPause() {
        super.onPause();

        mMapView.onPause();
    }

    @Override
    public void onQueryCarsFail(String errorCode) {
        Logger.logError(TAG, "onQueryParkingCarsFail errorCode: " + errorCode);

        // Results are ignored while a reservation is in flight.
        if (!isRentingCar) {
            // An open card panel keeps the list its pages show.
            if (!isCarListShowing()) {
                carInfos = null;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The panel switches to its failure view only for an explicit request.
                    // Background failures just show the network toast.
                    if (isShowBottomCarInfo) {
                        showLoadCarFail();
                    }
                    isShowBottomCarInfo = false;

                    Toast.makeText(MainActivity.this, R.string.common_net_error_remind, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onQueryCarsSuccess(final ArrayList<CarInfo> carInfos) {
        // Results are ignored during a reservation, so the reserved car's index stays valid.
        if (!isRentingCar) {
            boolean isCarInfoChanges = false;

            // ArrayList.equals compares element by element using CarInfo.equals. A null previous
            // list counts as a change.
            if (!carInfos.equals(this.carInfos)) {
                isCarInfoChanges = true;
            }

            Logger.logError(TAG, "onQueryParkingCarsSuccess carInfos.size = " + carInfos.size() + " isCarInfoChanges = " + isCarInfoChanges);
            // Assigned on the callback thread before the UI Runnable reads it through
            // MainActivity.this.carInfos.
            this.carInfos = carInfos;

            final boolean carInfoChanged = isCarInfoChanges;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An explicit request opens the panel at car 0, or the failure view for an
                    // empty list.
                    if (isShowBottomCarInfo) {
                        if (MainActivity.this.carInfos.size() > 0) {
                            mSelectCarIndex = 0;
                            updateRentCarMarks(mSelectCarIndex);
                            showLoadCarSuccess(mSelectCarIndex);
                        } else {
                            mSelectCarIndex = -1;
                            updateRentCarMarks(mSelectCarIndex);
                            showLoadCarFail();
                        }

                        isShowBottomCarInfo = false;
                    } else {
                        if (isCarListShowing()) {
                            //车辖信息已经展示
                            if (carInfoChanged || mSelectCarIndex < 0) {
                                if (MainActivity.this.carInfos.size() > 0) {
                                    mSelectCarIndex = 0;
                                    updateRentCarMarks(mSelectCarIndex);
                                    showLoadCarSuccess(mSelectCarIndex);
                                } else {
                                    mSelectCarIndex = -1;
                                    updateRentCarMarks(mSelectCarIndex);
                                    showLoadCarFail();
                                }
                            }
                        } else {
                            // The list is hidden, so markers refresh with no selection and no
                            // route.
                            mSelectCarIndex = -1;
                            updateRentCarMarks(-1);
                        }
                    }
                }
            });

            // A fix that arrives after this result does not query again.
            isNeedLoadParkingCar = false;
        }
    }

    @Override
    public void onQueryReturnAreaFail(String errorCode) {
    }

    ReturnAreaOverlay returnAreaOverlay;

    @Override
    public void onQueryReturnAreaSuccess(final ArrayList<ReturnAreaInfo> returnAreas) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Created on the first result, then updated in place on later ones.
                if (returnAreaOverlay == null) {
                    returnAreaOverlay = new ReturnAreaOverlay(aMap, returnAreas);
                } else {
                    returnAreaOverlay.update(returnAreas);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == TAKE_PHOTO_PERMISSION_REQUEST_CODE) {
            // grantResults may be empty when the request is interrupted, so length is checked
            // before indexing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                Intent intent = new Intent();
                intent.setClass(MainActivity.this, ScanQRCodeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            } else {
                showNeedCameraRemind();
            }
        } else if (requestCode == MAP_PERMISSION_REQUEST_CODE) {

            // Only the coarse location result, first in checkPermissions, leads to the reminder.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showNeedMapPermissionRemind();
            }
        } else if (requestCode == CommonUtils.CALL_PHONE_PERMISSION_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callCustomerService();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        mMapView.onResume();
    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int rCode) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        //重置为需要刷新
        isNeedLoadParkingCar = true;

        // Restores the loading view when an explicit request was still pending.
        if (isShowBottomCarInfo) {
            showLoadingCar();
        }

        // The state is read before registering. The sticky connectivity broadcast delivered on
        // registration then matches it and does not trigger the reconnect refresh.
        isNetCurrentConnected = CommonUtils.isNetworkAvailable();
        registNetChange();

        if (UserManager.getInstance().isLoggedIn()) {
            // The loading dialog is dismissed on the poll's first success or in onStop.
            CommonUtils.showLoadingDialog(this);
            startUpdateOrderInfo();
        }
        CarControlManager.getInstance().setReserveCallback(reserveCarListener);
        UserManager.getInstance().updateUserInfo();
        CarControlManager.getInstance().queryReturnAreas(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with registNetChange in onStart; the timer is cancelled too, so no poll runs
        // while the activity is stopped.
        unregisterReceiver(mNetworkChangeReceiver);

        if (updateOrderInfoTimer != null) {
            updateOrderInfoTimer.cancel();
            updateOrderInfoTimer = null;
        }

        CommonUtils.dismissLoadingDialog();
    }

    @Override
    public void onUserInfoUpdateFail(String errorCode) {

    }

    @Override
    public void onUserInfoUpdateSuccess(UserInfo user) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int status = UserManager.getInstance().getUserStatus();
                // Status 2 shows the top banner. Any other status hides it.
                if (status == 2) {
                    mTopRemindView.setVisibility(View.VISIBLE);
                    mTopRemindView.setText(R.string.main_auditing);
                } else {
                    mTopRemindView.setVisibility(View.GONE);
                }

                // State dialogs wait until the order poll has succeeded, so they do not compete
                // with its routing.
                if (isUpdateOrderInfoSuccess) {
                    UserManager.getInstance().showDialogForState(MainActivity.this);
                }
            }
        });
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int rCode) {
        isQueringWalkPath = false;
        // Only rCode 1000 with at least one path is handled, and only while the car panel is open.
        // Any other result leaves the previous route and distance in place.
        if (rCode == AMapException.CODE_AMAP_SUCCESS && carInfoPageAdapter != null) {
            if (walkRouteResult != null && walkRouteResult.getPaths() != null) {
                if (walkRouteResult.getPaths().size() > 0) {
                    // The first path is used for both the distance label and the route overlay.
                    mWalkRouteResult = walkRouteResult;
                    WalkPath walkPath = mWalkRouteResult.getPaths().get(0);
                    String distance = CommonUtils.formatDistance(walkPath.getDistance());
                    carInfoPageAdapter.setCarDistance(distance);

                    // Removes the previous route before drawing the new one; focus then moves the
                    // camera to fit it.
                    if (walkRouteOverlay != null) {
                        walkRouteOverlay.clear();
                    }

                    walkRouteOverlay = new WalkRouteOverlay(
                            this, aMap, walkPath,
                            mWalkRouteResult.getStartPos(),
                            mWalkRouteResult.getTargetPos());
                    walkRouteOverlay.addToMap();
                    walkRouteOverlay.focus();
                } else if (walkRouteResult != null && walkRouteResult.getPaths() == null) {
                    //no res

                }
            }
        }
    }

    public void showNeedCameraRemind() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.open_camera_permission_title)
                .setMessage(R.string.open_camera_permission_message)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends the user to this app's settings page to grant the camera by hand.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            Logger.logError(TAG, "onPageSelected () position = " + position);
            // Keeps the index, the markers, the route and the counter in line with the visible
            // page. Example: position 2 of 5 passes 3 and 5 to formatCountSpan.
            mSelectCarIndex = position;
            updateRentCarMarks(position);
            mCarPositionText.setText(CommonUtils.formatCountSpan(position + 1, carInfos.size()));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private UpdateListener forceUpdateListener = new UpdateListener() {
        @Override
        public void onUpdateAvailable(int type, int id, String message, String downloadUrl) {
            // Stores the notice for showUpdateDialog. Guests see it at once; logged-in users see
            // it when the order poll returns bookStatus 3.
            noticeType = type;
            noticeId = id;
            prompt = message;
            MainActivity.this.downloadUrl = downloadUrl;

            isShowUpdateDialog = true;

            if (TextUtils.isEmpty(AppPrefs.getInstance().getToken())) {
                showUpdateDialog();
            }
        }

        @Override
        public void onQueryFail() {
            // A failed or empty check drops any pending notice, so showUpdateDialog goes straight
            // to the state dialogs.
            isShowUpdateDialog = false;
            Logger.logError(TAG, "query update fail");
        }

        @Override
        public void onNoUpdate() {
            isShowUpdateDialog = false;
            Logger.logError(TAG, "non update");
        }
    };
}
