/*
 * Shows a map of the areas where a car may be returned and tells the user whether the current
 * location lies inside one. onCreate starts the MapView, reads IS_USING_CAR into isRunning, builds
 * the layout and map, shows a waiting dialog and checks location permission. Return areas are
 * fetched through CarControlManager on each onStart, on network reconnection and on retry. The
 * success and failure callbacks switch to the UI thread to draw or refresh a ReturnAreaOverlay or
 * show an error. Map location changes update MainActivity.mCurrentLatLng and the pass or warning
 * status by testing the overlay. The MapView lifecycle methods are forwarded from the activity's
 * own.
 */
package com.belleto.youcab;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.belleto.youcab.api.model.ReturnAreaInfo;
import com.belleto.youcab.callback.CarControlManager;
import com.belleto.youcab.callback.QueryReturnAreaCallback;
import com.belleto.youcab.overlay.ReturnAreaOverlay;
import com.belleto.youcab.util.ActivityHelper;
import com.belleto.youcab.util.CommonUtils;

import java.util.ArrayList;

public class ParkHelpActivity extends BaseActivity implements AMap.OnMyLocationChangeListener, QueryReturnAreaCallback {
    private TextView actionTitle;
    private ImageView actionBack;
    private MapView mapView = null;
    /**
     * This is the Intent extra key. A missing extra reads as false.
     */
    public static final String IS_USING_CAR = "is use";
    /**
     * Read once in onCreate. It decides whether the park status panel is visible and whether the
     * map's own-location layer and dot are enabled.
     */
    private boolean isRunning;
    private UiSettings mMapUiSettings;
    private MyLocationStyle myLocationStyle;

    // 显示停车状态等信息
    private View parkStatusLayout;
    private ImageView parkStatusIcon;
    private TextView parkStatusRemind;
    private AMap aMap;
    /**
     * Stays null until the first successful area query. While null, updateParkStatus does nothing
     * and query failures show the error layout.
     */
    private ReturnAreaOverlay returnAreaOverlay;

    // 等待，或者获取失败
    private View waitingLayout;
    private View errorLayout;
    private TextView errorText;
    private View retryBtn;
    private View goCenter;
    /**
     * Tags the runtime location permission request, matched again in onRequestPermissionsResult.
     */
    private static final int MAP_PERMISSION_REQUEST_CODE = 12;      //开启地图权限的requestCode
    /**
     * Tags the launch of the app settings screen from the permission reminder dialog.
     */
    private static final int REQUEST_PERMISSION_SETTING = 13;       //设置Permission的requestCode

    /**
     * Must run after mapView is assigned, since initMap reads the map from it.
     */
    private void initLayout(boolean isParkingOk) {
        actionBack = (ImageView) findViewById(R.id.action_back);
        actionTitle = (TextView) findViewById(R.id.action_title);
        actionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionTitle.setText(getString(R.string.near_parking_title));
        parkStatusLayout = findViewById(R.id.park_status_layout);
        parkStatusIcon = (ImageView) findViewById(R.id.car_park_status);
        parkStatusRemind = (TextView) findViewById(R.id.car_park_remind);
        waitingLayout = findViewById(R.id.waiting_layout);
        errorLayout = findViewById(R.id.failed_layout);
        errorText = (TextView) findViewById(R.id.fail_text);
        retryBtn = findViewById(R.id.btn_retry);
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry sends the same query again. The outcome arrives through
                // onQueryReturnAreaSuccess or onQueryReturnAreaFail.
                CarControlManager.getInstance().queryReturnAreas(ParkHelpActivity.this);
            }
        });
        goCenter = findViewById(R.id.get_location);
        goCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recenters on the last position stored in the shared MainActivity field, not on a
                // newly requested fix.
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(MainActivity.mCurrentLatLng, MainActivity.MAP_SCALE_LEVEL));
            }
        });

        if (isParkingOk) {
            parkStatusLayout.setVisibility(View.VISIBLE);
        } else {
            parkStatusLayout.setVisibility(View.GONE);
        }

        initMap();
    }

    private void initMap() {
        // The map object is fetched only once and reused on later calls.
        if (aMap == null)
            aMap = mapView.getMap();
        aMap.setMyLocationEnabled(isRunning);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(MainActivity.mCurrentLatLng, MainActivity.MAP_SCALE_LEVEL));//第一次打开地图的定位操作
        // 设置个性化地图
        CommonUtils.applyMapStyle(aMap);
        // 启用自定义地图样式
        aMap.setMapCustomEnable(true);
        // 关掉右下角缩放
        mMapUiSettings = aMap.getUiSettings();
        mMapUiSettings.setZoomControlsEnabled(false);
        mMapUiSettings.setMyLocationButtonEnabled(false);
        // 关闭倾斜手势和旋转手势
        mMapUiSettings.setTiltGesturesEnabled(false);
        mMapUiSettings.setRotateGesturesEnabled(false);
        // Kept in a field so onMyLocationChange can apply the same style again.
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.interval(2000);// 设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
        myLocationStyle.strokeColor(getResources().getColor(R.color.translate));
        myLocationStyle.radiusFillColor(getResources().getColor(R.color.translate));
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.parking_car_ignore)); // 自定义定位点图标
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER); // 连续显示定位点
        myLocationStyle.showMyLocation(isRunning); //设置是否显示定位小蓝点，用于满足只想使用定位，不想使用定位小蓝点的场景，设置false以后图面上不再有定位蓝点的概念，但是会持续回调位置信息。
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.showIndoorMap(true); // 显示室内地图
        aMap.setOnMyLocationChangeListener(this);
    }

    /**
     * Only the first valid fix moves the camera. Later fixes update the position and status
     * without moving the view.
     */
    boolean isFirstGetLocation = true;
    @Override
    public void onMyLocationChange(Location location) {
        // A fix with latitude or longitude exactly 0 is ignored along with a null one. For
        // example, (0, 116.4) changes nothing.
        if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
            if (isFirstGetLocation) {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, MainActivity.MAP_SCALE_LEVEL));//第一次打开地图的定位操作
                aMap.setMyLocationStyle(myLocationStyle);
                isFirstGetLocation = false;
            }
            // Stored in the shared MainActivity field, so the recenter button and other screens
            // use the newest position.
            MainActivity.mCurrentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            updateParkStatus(MainActivity.mCurrentLatLng);
        }
    }

    /**
     * Status is judged only when a fix arrives. After areas load, the panel therefore changes at
     * the next location update, and not before.
     */
    private void updateParkStatus(LatLng latLng) {
        if (returnAreaOverlay != null) {
            if (returnAreaOverlay.contains(latLng)) {
                parkStatusIcon.setImageResource(R.mipmap.check_right);
                parkStatusRemind.setText(R.string.check_car_park_pass);
            } else {
                parkStatusIcon.setImageResource(R.mipmap.check_warning);
                parkStatusRemind.setText(R.string.check_car_park_fail);
            }
        }
    }

    /**
     * Offers to open this app's system settings page so the user can grant the refused permission.
     */
    private void showNeedMapPermissionRemind() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.open_map_permission_title)
                .setMessage(R.string.open_map_permission_message)
                .setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create().show();
    }

    /**
     * 检查定位权限，地图要开启定位权限
     */
    public void checkPermissions() {
        //检查权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {
                    Manifest.permission.ACCESS_COARSE_LOCATION, // 地图
                    Manifest.permission.READ_PHONE_STATE,   // 地图
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,  // 地图
            };
            //验证是否许可权限
            if (checkSelfPermission(permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, MAP_PERMISSION_REQUEST_CODE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setup(this);
        setContentView(R.layout.activity_park_help);
        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        // Read before initLayout because both the status panel and the map's location layer depend
        // on it.
        isRunning = getIntent().getBooleanExtra(IS_USING_CAR, false);
        initLayout(isRunning);
        // The dialog stays up until one of the query callbacks dismisses it.
        showWaitingDialog();
        checkPermissions();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Areas are fetched again each time the activity becomes visible.
        CarControlManager.getInstance().queryReturnAreas(this);
    }

    @Override
    protected void onNetReConnected() {
        super.onNetReConnected();
        // Fetches areas again once the base activity reports that the network is back.
        CarControlManager.getInstance().queryReturnAreas(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs each activity lifecycle call forwarded to it, here and in the methods
        // below.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onQueryReturnAreaSuccess(final ArrayList<ReturnAreaInfo> areas) {
        // Views are changed on the UI thread since the query callback may come from another
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                waitingLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                dismissWaitingDialog();
                // The first result creates the overlay on the map. Later results refresh the same
                // overlay in place.
                if (returnAreaOverlay == null) {
                    returnAreaOverlay = new ReturnAreaOverlay(aMap, areas);
                } else {
                    returnAreaOverlay.update(areas);
                }
            }
        });
    }

    @Override
    public void onQueryReturnAreaFail(final String errorCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissWaitingDialog();
                // The error layout appears only if no areas have ever loaded. Once an overlay
                // exists, a failed refresh keeps the old areas and shows no error.
                if (returnAreaOverlay == null) {
                    errorLayout.setVisibility(View.VISIBLE);
                    // An error code of "666" selects the network error text, and every other code
                    // selects the server error text.
                    if(errorCode.equals("666")){
                        errorText.setText(R.string.common_net_error_remind);
                    }else{
                        errorText.setText(R.string.common_server_error_remind);
                    }
                }
            }
        });
    }

    /**
     * 6.0以上的动态权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MAP_PERMISSION_REQUEST_CODE:
                // Only the first result, coarse location, is checked, and a refusal opens the
                // settings reminder. An empty result array shows nothing.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showNeedMapPermissionRemind();
                }
                break;
            default:
                break;
        }
    }
}
