/*
 * Shows one selected parking spot on an embedded AMap with a marker and a shaded circle at the
 * spot, a driving route from the user's last known location to it, and a styled own-location dot.
 * onCreate reads both endpoints from static fields on NearParkingActivity and MainActivity and
 * stores them in mStartPoint and mEndPoint. It then calls initLayout, which runs initMap to draw
 * the overlays and fire the asynchronous route query that onDriveRouteSearched answers. Location
 * updates are written back to MainActivity.mCurrentLatLng, which the navigation chooser reads when
 * it hands off to an external map app. Every lifecycle call is forwarded to the MapView.
 */
package com.belleto.youcab;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.belleto.youcab.api.model.ParkingInfo;
import com.belleto.youcab.overlay.DriveRouteOverlay;
import com.belleto.youcab.util.ActivityHelper;
import com.belleto.youcab.util.CommonUtils;

import java.util.List;

public class ParkingDetailActivity extends Activity implements AMap.OnMyLocationChangeListener, RouteSearch.OnRouteSearchListener {
    /**
     * Own-location circle colours: a mostly opaque blue border (alpha 180 of 255) and a nearly
     * transparent fill (alpha 10).
     */
    private static final int STROKE_COLOR = Color.argb(180, 3, 145, 255);
    private static final int FILL_COLOR = Color.argb(10, 0, 0, 180);
    /**
     * MAP_PERMISSION_REQUEST_CODE is the code matched in onRequestPermissionsResult, and the two
     * codes only need to differ from each other within this activity.
     */
    private static final int MAP_PERMISSION_REQUEST_CODE = 12;
    private static final int REQUEST_PERMISSION_SETTING = 13;
    private MapView mapView = null;
    private ParkingInfo parkingInfo;
    private AMap aMap;
    private MyLocationStyle myLocationStyle;
    private WalkRouteResult mWalkRouteResult;
    private LatLng mStartPoint;
    private RouteSearch mRouteSearch;
    private LatLng mEndPoint;
    private DriveRouteResult mDriveRouteResult;
    private UiSettings mMapUiSettings;
    private ImageView actionBack;
    private TextView actionTitle;
    private View mDaoHangBtn;
    private TextView parkingTitle,parkingAdress;
    private AlertDialog selectMapDialog;
    /**
     * Packages behind the chooser's three slots. The slot click listeners read these fields at
     * click time, so showSelectMapDialog clears and refills them on every call.
     */
    private PackageInfo firstApp=null,secondApp=null,thirdApp=null;//安装的app信息

    /**
     * Dereferences parkingInfo, and through initMap depends on mStartPoint and mEndPoint, so
     * onCreate calls it only after all three are set.
     */
    private void initLayout() {
        actionBack = (ImageView) findViewById(R.id.action_back);
        actionTitle = (TextView) findViewById(R.id.action_title);

        actionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionTitle.setText(getString(R.string.near_parking_title));
        mDaoHangBtn = findViewById(R.id.navigation_btn);
        mDaoHangBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens while no parking is loaded. Otherwise, showSelectMapDialog turns
                // the package list from CommonUtils.findMapApps into up to three choices.
                if (parkingInfo != null){
                    showSelectMapDialog(CommonUtils.findMapApps(),parkingInfo);
                }
            }
        });
        initMap();
        parkingTitle = (TextView) findViewById(R.id.parking_title);
        parkingAdress = (TextView) findViewById(R.id.parking_address);
        parkingTitle.setText(parkingInfo.getName());
        parkingAdress.setText(parkingInfo.getAddress());

    }

    /*
     * 初始化AMap对象
     */
    private void initMap() {
        // Reuses an existing map object. mapView must already be found and created, which onCreate
        // does before initLayout runs.
        if (aMap == null) {
            aMap = mapView.getMap();
        }

        // Hides the zoom and my-location buttons and disables tilt and rotate gestures, so the
        // user cannot tilt or turn the map.
        mMapUiSettings = aMap.getUiSettings();
        mMapUiSettings.setZoomControlsEnabled(false);
        mMapUiSettings.setMyLocationButtonEnabled(false);
        mMapUiSettings.setTiltGesturesEnabled(false);
        mMapUiSettings.setRotateGesturesEnabled(false);
        // The marker and the circle around the same end point are drawn independently of the
        // route, so they still show the spot if the route search fails.
        setfromandtoMarker();
        aMap.addCircle(new CircleOptions().
                center(mEndPoint).
                radius(parkingInfo.getRadius()).
                fillColor(0x66ffc600).
                strokeColor(getResources().getColor(R.color.main_color)).
                strokeWidth(5));
        // The listener is set before queryDrivingPath fires the search, because the result arrives
        // only through onDriveRouteSearched.
        mRouteSearch = new RouteSearch(this);
        mRouteSearch.setRouteSearchListener(this);
        queryDrivingPath();

        // 自定义系统定位蓝点
        aMap.setOnMyLocationChangeListener(this);
        myLocationStyle = new MyLocationStyle();
        // 设置圆形的边框颜色
        myLocationStyle.strokeColor(STROKE_COLOR);
        // 设置圆形的边框粗细
        myLocationStyle.strokeWidth(5);
        // 设置圆形的填充颜色
        myLocationStyle.radiusFillColor(FILL_COLOR);
        // 设置小蓝点的图标
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.mark_location));
        // 将自定义的 myLocationStyle 对象添加到地图上
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER);
        aMap.setMyLocationStyle(myLocationStyle);
        // Enabling location starts the updates that reach onMyLocationChange. The rotate-no-center
        // type keeps the camera from following the user, so the framing set later by zoomToSpan
        // stays.
        aMap.setMyLocationEnabled(true);
    }

    /**
     * 开始搜索路径规划方案
     */
    private void queryDrivingPath() {
        // 根据起点、终点规划驾车路径
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                new LatLonPoint(mStartPoint.latitude, mStartPoint.longitude), new LatLonPoint(mEndPoint.latitude, mEndPoint.longitude));
        // 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0, null, null, "");
        // The asynchronous search uses the start point captured in onCreate, so later location
        // changes do not redraw the route.
        mRouteSearch.calculateDriveRouteAsyn(query);
    }

    /**
     * 对marker标注点进行初始化
     */
    private void setfromandtoMarker() {
        // Only the destination gets a marker here, and this method does not mark the start point.
        aMap.addMarker(new MarkerOptions().position(mEndPoint).icon(BitmapDescriptorFactory.fromResource(R.mipmap.return_car_location_icon)));
    }

    /**
     * 根据SDK的提示判断出需要获取运行时权限
     */
    public void checkPermissions() {
        // 判断API
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            // Only coarse location decides whether to ask: if it is granted, nothing is requested
            // even when phone state or storage are still missing. Below API 23 this whole block is
            // skipped.
            if (checkSelfPermission(permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                // 动态权限申请
                requestPermissions(permissions, MAP_PERMISSION_REQUEST_CODE);
            }
        }
    }

    /**
     * 当用户申请运行时权限后授权或拒绝后的回调
     *
     * @param requestCode
     * @param permissions
     * @param grantResults 以数组形式返回各权限的授权结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, coarse location, is inspected. An empty result array, as when the
        // request is interrupted, shows no reminder.
        switch (requestCode) {
            case MAP_PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showNeedMapPermissionRemind();
                }
                break;
        }

    }


    /**
     * 显示提示对话框
     */
    private void showNeedMapPermissionRemind() {
        // Offers a jump to this app's system details page, addressed by a package URI built from
        // getPackageName, where the user can grant location by hand.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.open_map_permission_title)
                .setMessage(R.string.open_map_permission_message)
                .setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        // No result for REQUEST_PERMISSION_SETTING is handled here.
                        startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setup(this);
        setContentView(R.layout.activity_parking_detail);
        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        // Both inputs are static fields set elsewhere, and without either one nothing can be
        // drawn, so the activity closes instead of building the layout.
        parkingInfo = NearParkingActivity.mSelectedParkingInfo;
        if ((parkingInfo == null) || (MainActivity.mCurrentLatLng == null)){
            finish();
        }else {
            mStartPoint = new LatLng(MainActivity.mCurrentLatLng.latitude, MainActivity.mCurrentLatLng.longitude);
            mEndPoint = new LatLng(parkingInfo.getLatitude(), parkingInfo.getLongitude());
            initLayout();
        }
        // Runs in both branches, whether or not the activity is finishing.
        checkPermissions();// 检查系统权限
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The MapView requires each activity lifecycle call to be forwarded to it, and this is the
        // last one.
        mapView.onDestroy();
    }

    // walk search

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int errorCode) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int errorCode) {
        // Only a successful search with at least one path is drawn. Failures and empty results
        // leave the map with just the marker and circle.
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            if (driveRouteResult != null && driveRouteResult.getPaths() != null) {
                if (driveRouteResult.getPaths().size() > 0) {

                    mDriveRouteResult = driveRouteResult;
                    // The first path in the result is used as the route, and any other
                    // alternatives are ignored.
                    final DrivePath drivePath = mDriveRouteResult.getPaths().get(0);
                    DriveRouteOverlay drivingRouteOverlay = new DriveRouteOverlay(
                            this, aMap, drivePath,
                            mDriveRouteResult.getStartPos(),
                            mDriveRouteResult.getTargetPos(), null);
                    // Node icons along the path are hidden and the coloured-line option is
                    // switched off before the overlay is added.
                    drivingRouteOverlay.setNodeIconVisible(false);
                    drivingRouteOverlay.setColorfulLine(false);
                    drivingRouteOverlay.removeFromMap();

                    drivingRouteOverlay.addToMap();
                    // Moves the camera to frame the whole route, which the no-center location
                    // style does not undo.
                    drivingRouteOverlay.zoomToSpan();

                } else if (driveRouteResult != null && driveRouteResult.getPaths() == null) {

                }

            }
        }
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int errorCode) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int errorCode) {

    }

    @Override
    public void onMyLocationChange(Location location) {
        if (location != null) {
            // Stores the newest fix in the shared static, so navigation from the chooser starts at
            // the current position rather than the one used to draw the route.
            MainActivity.mCurrentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            Logger.log("onMyLocationChange() mCurrentLatLng = " + MainActivity.mCurrentLatLng);
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissed when the activity stops so it is not left attached to a hidden window. The
        // slot listeners also dismiss it after launching navigation.
        if (selectMapDialog != null){
            selectMapDialog.dismiss();
        }
    }

    /**
     * Builds the chooser from the package list. A list of size 1 to 3 fills that many slots in
     * list order, and any other size, including 0 or more than 3, fills none.
     */
    private void showSelectMapDialog(List<PackageInfo> packages,final ParkingInfo parkingInfo){
        // Cleared first because the listeners read these fields when tapped, so choices from an
        // earlier dialog must not survive into this one.
        firstApp = null;
        secondApp = null;
        thirdApp = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.select_map_dialog_title);
        View mapDialogView = getLayoutInflater().inflate(R.layout.select_map_dialog, null);
        PackageManager packageManager = getPackageManager();
        LinearLayout firstAppLayout,secondAppLayout,thirdAppLayout;
        ImageView firstAppIcon,secondAppIcon,thirdAppIcon;
        TextView firstAppName,secondAppName,thirdAppName;

        firstAppLayout = (LinearLayout) mapDialogView.findViewById(R.id.first_app);
        firstAppIcon = (ImageView) mapDialogView.findViewById(R.id.first_app_icon);
        firstAppName = (TextView) mapDialogView.findViewById(R.id.first_app_name);

        secondAppLayout = (LinearLayout) mapDialogView.findViewById(R.id.second_app);
        secondAppIcon = (ImageView) mapDialogView.findViewById(R.id.second_app_icon);
        secondAppName = (TextView) mapDialogView.findViewById(R.id.second_app_name);

        thirdAppLayout = (LinearLayout) mapDialogView.findViewById(R.id.third_app);
        thirdAppIcon = (ImageView) mapDialogView.findViewById(R.id.third_app_icon);
        thirdAppName = (TextView) mapDialogView.findViewById(R.id.third_app_name);
        Logger.logError("packageInfo","packageInfo ==>" +packages);
        // Example: a list of two packages sets firstApp and secondApp and leaves thirdApp null, so
        // only the first two slots get icons, labels and listeners.
        switch (packages.size()){
            case 1:
                firstApp = packages.get(0);
                break;
            case 2:
                firstApp = packages.get(0);
                secondApp = packages.get(1);
                break;
            case 3:
                firstApp = packages.get(0);
                secondApp = packages.get(1);
                thirdApp = packages.get(2);
                break;
            default:break;
        }

        // Icon and label come from the PackageManager. The first slot's visibility is left as the
        // layout inflates it, while the other two slots are set visible only when filled.
        if (firstApp != null){
            firstAppIcon.setImageDrawable(firstApp.applicationInfo.loadIcon(packageManager));
            firstAppName.setText(firstApp.applicationInfo.loadLabel(packageManager));
            firstAppLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens navigation in the chosen package from the shared current location to
                    // the parking passed in, then closes the chooser.
                    CommonUtils.openDriveNavigation(ParkingDetailActivity.this,MainActivity.mCurrentLatLng,
                            parkingInfo,firstApp.packageName);
                    if (selectMapDialog != null){
                        selectMapDialog.dismiss();
                    }
                }
            });

        }
        if (secondApp != null){
            secondAppLayout.setVisibility(View.VISIBLE);
            secondAppIcon.setImageDrawable(secondApp.applicationInfo.loadIcon(packageManager));
            secondAppName.setText(secondApp.applicationInfo.loadLabel(packageManager));
            secondAppLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.openDriveNavigation(ParkingDetailActivity.this,MainActivity.mCurrentLatLng,
                            parkingInfo,secondApp.packageName);
                    if (selectMapDialog != null){
                        selectMapDialog.dismiss();
                    }
                }
            });

        }
        if (thirdApp != null){
            thirdAppLayout.setVisibility(View.VISIBLE);
            thirdAppIcon.setImageDrawable(thirdApp.applicationInfo.loadIcon(packageManager));
            thirdAppName.setText(thirdApp.applicationInfo.loadLabel(packageManager));
            thirdAppLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.openDriveNavigation(ParkingDetailActivity.this,MainActivity.mCurrentLatLng,
                            parkingInfo,thirdApp.packageName);
                    if (selectMapDialog != null){
                        selectMapDialog.dismiss();
                    }
                }
            });

        }
        builder.setView(mapDialogView);

        // Kept in a field so that onStop and the slot listeners can dismiss it.
        selectMapDialog = builder.create();
        selectMapDialog.show();
    }

}
