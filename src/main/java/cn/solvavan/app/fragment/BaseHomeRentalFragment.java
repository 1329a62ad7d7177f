/*
 * Shows the car rental home screen: a Baidu map with the user's location, the current city's
 * parkings and vehicles, a banner for the current time-share order, and a one-tap rent button.
 * Each request builds a RequestMap, signs it with RequestSigner over the endpoint path, and hands
 * it to a model together with a numeric request type. Results come back through loadNetData or
 * onErrorCallBack and are dispatched on that type: 0 GPS city, 4 rentable cars, 5 orders, 16
 * adverts, 17 map cars, 18 company status. onCreateView binds views and sets up CarMapController
 * and the location client. onResume starts location once permission is held, reloads orders,
 * redraws city cars and checks company status, and onPause stops location again. Location fixes
 * update MyApplication's shared position and city and are posted on EventBus, while incoming POI
 * and park events move the map.
 */
package cn.solvavan.app.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.solvavan.app.MyApplication;
import cn.solvavan.app.bean.AdveriseBean;
import cn.solvavan.app.bean.GetCanCarListBean;
import cn.solvavan.app.bean.GetMapCarListBean;
import cn.solvavan.app.bean.GpsCityBean;
import cn.solvavan.app.bean.IsCompanyBean;
import cn.solvavan.app.bean.OpenParkBean;
import cn.solvavan.app.bean.OrderBean;
import cn.solvavan.app.bean.ShareCityBean;
import cn.solvavan.app.map.CarMapController;
import cn.solvavan.app.session.UserSession;
import cn.solvavan.app.util.RequestSigner;
import cn.solvavan.app.util.DebugHelper;
import cn.solvavan.app.util.ClickFilter;
import cn.solvavan.app.model.AdveriseModel;
import cn.solvavan.app.model.GetCanCarListModel;
import cn.solvavan.app.model.GetMapCarListModel;
import cn.solvavan.app.model.GpsModel;
import cn.solvavan.app.model.IsCompanyModel;
import cn.solvavan.app.model.OrderModel;
import cn.solvavan.app.ui.activity.CityCarParkActivity;
import cn.solvavan.app.ui.activity.LogActivity;
import cn.solvavan.app.ui.activity.MainActivity;
import cn.solvavan.app.ui.activity.OrderDetailActivity;
import cn.solvavan.app.ui.activity.OrderLineDetailActivity;
import com.belleto.youcab.user.LoginActivity;

import com.permission.manager.PermissionCallback;
import com.permission.manager.PermissionManager;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.belleto.youcab.R;
import com.spi.library.fragment.BaseFragment;
import com.spi.library.view.slidepanel.SlidingUpPanelLayout;

import commonlibrary.network.NetCallback;
import commonlibrary.net.BaseCallback;
import commonlibrary.event.EventBus;
import commonlibrary.volley.RequestMap;

import java.util.ArrayList;
import java.util.List;

/**
 * 用车展示页面
 */
public class BaseHomeRentalFragment extends BaseFragment implements BDLocationListener, NetCallback, BaseCallback {
    @BindView(R.id.bmapView)
    MapView bMapView;//地图View
    @BindView(R.id.btn_rental_car)
    public Button btnRentalCar;//用车按钮
    @BindView(R.id.btn_pre_money)
    public Button btnPreMoney;//预收款
    @BindView(R.id.ll_bottom_btn_loc)
    public LinearLayout llBottomBtnLoc;//底部显示按钮
    @BindView(R.id.btn_show_location)
    public ImageButton btnShowLocation;//定位当前位置到中间
    @BindView(R.id.btn_send_to_home)
    Button btnSendToHome;
    @BindView(R.id.dragview)
    LinearLayout dragview;//拖动view
    @BindView(R.id.iv_car)
    public ImageView ivCar;//车的图标
    @BindView(R.id.tv_car_info)
    public TextView tvCarInfo;//车的信息
    @BindView(R.id.tv_order_status)
    public TextView tvOrderStatus;//订单的状态
    @BindView(R.id.tv_rental_car)
    public Button tvRentalCar;//用车按钮
    @BindView(R.id.fl_content_map)
    public FrameLayout flContentMap;//地图
    @BindView(R.id.ll_view_map)
    public RelativeLayout llViewMap;

    @BindView(R.id.rl_item)
    public RelativeLayout rlItem;
    @BindView(R.id.ll_btn_cotainer)
    public LinearLayout llBtnCotainer;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.sliding_layout)
    public SlidingUpPanelLayout slidingLayout;

    @BindView(R.id.iv_close_map)
    public ImageView ivCloseMap;//关闭地图按钮
    @BindView(R.id.iv_selected_position)
    public ImageView ivSelectedPosition;//地图中间的图片
    @BindView(R.id.rl_has_order)
    public RelativeLayout rlHasOrder;//有订单的状态
    @BindView(R.id.tv_adress_location)
    TextView tvAdressLocation;//地址

    @BindView(R.id.rl_adress)
    public RelativeLayout rlAdress;//地址模块

    @BindView(R.id.iv_title)
    TextView ivTitle;


    /**
     * Set to true again in onCreateView just before initLocation, so the first fix after a view is
     * built zooms in and follows the user, and every later fix switches to NORMAL mode.
     */
    private boolean firstLocate = true;//是第一次定位吗

    /**
     * Built lazily in locateMe, replaced on every location fix, and recycled then nulled in
     * onDestroy.
     */
    private BitmapDescriptor locationIcon;//地图标签View

    /**
     * Taken from bMapView in onCreateView and handed to mapController; location, camera and event
     * code below call it directly.
     */
    private BaiduMap baiduMap;

    /**
     * Rebuilt on every fix and on each locate click: FOLLOWING on the first fix or a click, NORMAL
     * afterwards.
     */
    private MyLocationConfiguration locationConfig;


    /**
     * Created in onCreateView with this fragment passed in, and released in onDestroyView.
     */
    public CarMapController mapController;

    /**
     * Chooses which order field onOrderClick opens and which car icon showOrderInfo uses; also
     * passed to the map controller and to CityCarParkActivity.
     */
    private int rentalType = 0;//租车类型，分时是0，周是 1，长是2


    private boolean carListLoaded = false;


    public Overlay overlay;

    /**
     * Created in initLocation; its listener is registered again in startLocation and unregistered
     * in stopLocation, following the resume and pause cycle.
     */
    private LocationClient locationClient = null;

    /**
     * Set to true once coarse location is held or granted in onResume; locateMe reads it to choose
     * between a toast and recentring the map.
     */
    public boolean hasLocationPermission;


    /**
     * One bean reused for every GPS-city response; it is saved to UserSession with empty id and
     * name when the city is unknown or unserved.
     */
    private ShareCityBean shareCity;


    /**
     * Kept so onDestroyView can detach the same view from whatever parent it was added to.
     */
    private View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered once for the fragment's life, until onDestroy, so the onEventMainThread
        // handlers can run while the view is being torn down or rebuilt.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null root, so the view is not attached here; it is returned and the
        // fragment system adds it to the container.
        rootView = inflater.inflate(R.layout.fragment_basehome_rental, null);
        ButterKnife.bind(this, rootView);
        // The advert request runs on every view creation; its reply arrives as request type 16 and
        // may open a dialog.
        requestAdvertise();
        // A customer id of "-1" means nobody is logged in, so the login screen opens instead.
        // Otherwise the saved city id drives a type 4 request with a progress dialog, and an empty
        // city id only shows the not-served toast.
        tvRentalCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否登录
                if (TextUtils.equals("-1", UserSession.getCustomerId())) {
                    //未登录
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    //已经登录
                    final String currentCityId = UserSession.getCityId();
                    if (isNotEmpty(currentCityId)) {
                        requestCanRentCarList(currentCityId, true);
                    } else {
                        toast("当前城市暂未开通服务");
                    }
                }
            }
        });
        // Zoom buttons are hidden, and the BaiduMap is taken here before the controller below
        // receives it.
        if (bMapView != null) {
            bMapView.showZoomControls(false);//隐藏缩放按钮
            baiduMap = bMapView.getMap();//获取百度地图
        }
        // The toolbar becomes the action bar, with the user icon as home indicator, only when the
        // host is MainActivity.
        if (getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.setSupportActionBar(toolbar);
            mainActivity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_user1);
        }
        // The map, rental type and auto-select flag are set before initMap and initListeners, so
        // those run with the configuration already in place.
        mapController = CarMapController.create(getActivity(), this);
        mapController.setBaiduMap(baiduMap);
        mapController.setRentalType(rentalType);
        mapController.setAutoSelect(false);
        mapController.initMap();
        mapController.initListeners();
        // isAdded guards the calls that need the activity, such as getApplicationContext in
        // initLocation; firstLocate is reset so a rebuilt view recentres on its next fix.
        if(isAdded()) {
            updateOrderView();
            initLocateButton();
            firstLocate = true;
            initLocation();
        }
        // In debug mode a long press on the title opens LogActivity; otherwise it goes to
        // DebugHelper.onLongPress. Both return false, so the long press is not reported as
        // consumed.
        if (MyApplication.debugMode) {
            ivTitle.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    startActivity(new Intent(getActivity(), LogActivity.class));
                    return false;
                }
            });
        } else {
            ivTitle.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    DebugHelper.onLongPress();
                    return false;
                }
            });
        }

        return rootView;

    }

    /**
     * Configures but does not start the client; startLocation starts it. Options: high accuracy,
     * bd09ll coordinates to match the Baidu map, a fix every 5000 ms, GPS on, and address lookup
     * so BDLocation.getCity is filled for onReceiveLocation.
     */
    private void initLocation() {
        locationClient = new LocationClient(getActivity().getApplicationContext());
        locationClient.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(5000);//每5秒定位一次
        option.setOpenGps(true);
        option.setIsNeedAddress(true);
        option.setLocationNotify(false);
        locationClient.setLocOption(option);
    }

    /**
     * 刷新车辆列表
     */
    public void refreshCarList() {
        // Called from the type 4 response after setCanRentCarList, so for rentalType 0 the
        // controller draws the list just stored. Other rental types draw nothing, and a logged-out
        // user is sent to login instead.
        carListLoaded = false;
        if (UserSession.getCustomerId().equals("-1")) {
            //标示未登陆
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else {
            switch (rentalType) {
                case 0:
                    mapController.showCanRentCars();
                    break;

            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    /**
     * 获取经纬度对应的城市
     *
     * @param latitude
     * @param longitude
     */
    public void requestGpsCity(String latitude, String longitude) {
        // The reply arrives as type 0. The token is computed from the endpoint path and the map as
        // filled so far, then added to the same map, so lat and lng are put first.
        RequestMap map = new RequestMap();
        map.put("lat", latitude);
        map.put("lng", longitude);
        map.put("token", RequestSigner.sign("wangqin/city/gpsCityByBaidu", map));
        new GpsModel(this, map, 0);
    }

    /**
     * Outside MainActivity this does nothing. Inside it the map panel is hidden and the city's
     * parkings and vehicles are requested as type 17.
     */
    public void showCityCars(String cityId) {
        if (getActivity() instanceof MainActivity) {
            mapController.setMapVisible(false);
            requestMapCars(cityId);
        }
    }

    private void requestAdvertise() {
        // The reply is handled as type 16.
        RequestMap parmate = new RequestMap();
        parmate.put("imagesType", "2");
        parmate.put("token", RequestSigner.sign("wangqin/advertisement/advertisementList", parmate));
        new AdveriseModel(this, parmate, 16);
    }

    /**
     * 请求车辆
     *
     * @param cityId
     */
    private void requestMapCars(String cityId) {
        // The reply is handled as type 17, which clears and redraws parkings and vehicles.
        RequestMap parmate = new RequestMap();
        parmate.put("cityId", cityId);
        parmate.put("token", RequestSigner.sign("wangqin/vehicle/canRentCars2", parmate));
        new GetMapCarListModel(this, parmate, 17);
    }


    /**
     * 可以车辆的信息
     *
     * @param cityId
     */
    public void requestCanRentCarList(String cityId, boolean isShow) {
        // Coordinates are chosen in order: the controller's map centre, then the last fix in
        // MyApplication.currentLatLng, else none are sent. Example: with no map centre and a last
        // fix of 31.2, 121.4, latitude "31.2" and longitude "121.4" are sent.
        final RequestMap parmate = new RequestMap();
        if (isShow) {
            showDialog(getActivity(), true, "正在获取车辆信息...");
        }
        parmate.put("cityId", cityId);
        LatLng latLng = mapController.getCenterLatLng();
        if (latLng != null) {
            parmate.put("latitude", String.valueOf(latLng.latitude));
            parmate.put("longitude", String.valueOf(latLng.longitude));
        } else {
            if (MyApplication.currentLatLng != null) {
                parmate.put("latitude", String.valueOf(MyApplication.currentLatLng.latitude));
                parmate.put("longitude", String.valueOf(MyApplication.currentLatLng.longitude));
            }
        }
        parmate.put("token", RequestSigner.sign("wangqin/vehicle/canRentCarList2", parmate));
        // Marks the controller as loading until the type 4 reply or the type 4 error callback sets
        // it back to true.
        mapController.setLoadCompleted(false);
        new GetCanCarListModel(this, parmate, 4);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the cached root view from its parent when the view is destroyed, and releases
        // the map controller; the MapView itself is destroyed later in onDestroy.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            parent.removeView(rootView);
        }
        if (mapController != null) {
            mapController.release();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards results to PermissionManager, which invokes the callback registered in
        // onResume.
        PermissionManager.getInstance().onRequestPermissionsResult(permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof MainActivity) {
            // Inside MainActivity the title is emptied on each resume.
            toolbar.setTitle("");
        }
        if (bMapView != null) {
            // The Baidu MapView needs its lifecycle forwarded; onPause and onDestroy do the same
            // for their callbacks.
            bMapView.onResume();
        }
        // Map visibility follows the sliding panel: a HIDDEN panel hides the map, any other state
        // shows it.
        if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
            mapController.setMapVisible(false);
        } else {
            mapController.setMapVisible(true);
        }

        PermissionManager.getInstance();
        // Only coarse location is checked, but fine and coarse are both requested when it is
        // missing. On a grant location starts; on a denial a toast says location is needed to
        // book.
        if (PermissionManager.hasPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
            startLocation();
            hasLocationPermission = true;
        } else {
            PermissionManager.getInstance().requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, new PermissionCallback() {
                @Override
                public void onGranted() {
                    startLocation();
                    hasLocationPermission = true;

                }

                @Override
                public void onDenied(String permission) {
                    toast("需要定位权限才能订车");
                }
            });
        }

        // Clears the current order banner, then asks for orders as type 5 without a dialog.
        reloadOrderList(5);

        // City cars are redrawn on every resume when a city is saved, and company status is
        // checked for a logged-in customer as type 18.
        final String cityId = UserSession.getCityId();
        if (isNotEmpty(cityId)) {
            showCityCars(cityId);
        }
        String customerId = UserSession.getCustomerId();
        if (!TextUtils.equals(customerId, "-1")) {
            checkCompanyCustomer(customerId);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Location stops while the fragment is paused; onResume starts it again.
        stopLocation();
        if (bMapView != null) {
            bMapView.onPause();
        }
    }

    private void stopLocation() {
        // The client is stopped, the my-location layer disabled, and the listener unregistered;
        // startLocation reverses these steps and registers the listener again.
        locationClient.stop();
        baiduMap.setMyLocationEnabled(false);
        locationClient.unRegisterLocationListener(this);//注销掉监听

    }

    private void startLocation() {
        baiduMap.setMyLocationEnabled(true);
        locationClient.registerLocationListener(this);
        locationClient.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so events keep arriving across view rebuilds
        // until the fragment itself is destroyed.
        EventBus.getDefault().unregister(this);
        if (bMapView != null) {
            bMapView.onDestroy();
        }

        // The icon's bitmap is recycled and the field nulled, so locateMe would build a fresh one.
        if (locationIcon != null) {
            locationIcon.recycle();
            locationIcon = null;
        }

    }

    /**
     * 点击按钮定位到定位点
     */
    protected void initLocateButton() {
        btnShowLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locateMe();
            }
        });
    }

    /**
     * The controller handles the click first, then orders are requested with a dialog (type 5) and
     * city cars are redrawn. Only with location permission is the map zoomed to 15 and set to
     * follow the user with the location icon; without it only a toast appears.
     */
    private void locateMe() {
        mapController.onLocateClick();
        requestOrderList();
        final String cityId = UserSession.getCityId();
        if (isNotEmpty(cityId)) {
            showCityCars(cityId);
        }
        if (!hasLocationPermission) {
            toast("需要定位权限才能订车");
        } else {
            if (locationIcon == null) {
                locationIcon = BitmapDescriptorFactory.fromResource(R.drawable.mark_location);
            }
            baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(15).build()));
            locationConfig = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, true, locationIcon);
            baiduMap.setMyLocationConfigeration(locationConfig);
        }
    }


    @OnClick(R.id.rl_has_order)
    public void onOrderClick() {
        // Opens the order that matches rentalType. For types 0 and 1 both id and status must be
        // non-empty; for type 2 only the id is checked. A null order for the current type hides
        // the banner instead.
        switch (rentalType) {
            case 0:
                if (timeOrder != null) {
                    String orderId = timeOrder.getId();
                    if (isNotEmpty(orderId)) {
                        String status = timeOrder.getOrderstatus();
                        if (isNotEmpty(status)) {
                            openOrderDetail(orderId, status);
                        }

                    }

                } else {
                    rlHasOrder.setVisibility(View.GONE);
                }

                break;

            case 1:
                if (weekOrder != null) {
                    String orderId = weekOrder.getId();
                    if (isNotEmpty(orderId)) {
                        String status = weekOrder.getOrderstatus();
                        if (isNotEmpty(status)) {
                            openOrderDetail(orderId, status);
                        }

                    }
                } else {
                    rlHasOrder.setVisibility(View.GONE);
                }
                break;
            case 2:
                if (airOrder != null) {
                    String orderId = airOrder.getId();
                    if (isNotEmpty(orderId)) {
                        openOrderDetail(orderId, airOrder.getOrderstatus());
                    }

                } else {
                    rlHasOrder.setVisibility(View.GONE);
                }
                break;
        }

    }

    /**
     * 打开订单详情页面
     *
     * @param orderId
     */
    private void openOrderDetail(String orderId, String orderStatus) {
        // Status "0", which showOrderInfo shows as awaiting pickup, opens OrderLineDetailActivity.
        // Any other status, including empty, opens OrderDetailActivity with false.
        if (isNotEmpty(orderStatus) && orderStatus.equals("0")) {
            OrderLineDetailActivity.start(getActivity(), orderId);
        } else {
            OrderDetailActivity.skipToActivity(getActivity(), orderId, false);
        }
    }

    /**
     * 查找分时订单
     */
    private void requestOrderList() {
        // Does nothing for a logged-out user. Otherwise it shows a dialog and asks for orders as
        // type 5, which the MainActivity dismissal in loadNetData closes.
        RequestMap parmate = new RequestMap();
        if (!UserSession.getCustomerId().equals("-1")) {
            //标示已登陆
            showDialog(getActivity(), true);
            parmate.put("customerId", UserSession.getCustomerId());
            parmate.put("token", RequestSigner.sign("wangqin/order/getOrderList", parmate));
            parmate.put("orderStatus", "1");
            new OrderModel(this, parmate, 5);
        }
    }

    /**
     * Like requestOrderList but without a dialog, and the caller picks the request type (onResume
     * passes 5). The banner is cleared first, so it stays hidden for a logged-out user and
     * reappears only if a reply holds a matching order.
     */
    public void reloadOrderList(int type) {
        clearCurrentOrder();
        RequestMap parmate = new RequestMap();
        if (!UserSession.getCustomerId().equals("-1")) {
            //标示已登陆
            parmate.put("customerId", UserSession.getCustomerId());
            parmate.put("token", RequestSigner.sign("wangqin/order/getOrderList", parmate));
            parmate.put("orderStatus", "1");
            new OrderModel(this, parmate, type);
        }
    }

    @Override
    public void loadNetData(Object data, int requestType) {
        // Every reply first dismisses MainActivity's dialog; some branches below also call this
        // fragment's dismissDialog.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).dismissDialog();
        }
        switch (requestType) {
            case 0:
                // A null reply saves an empty city. Code "10000" with a non-empty id and name
                // saves that city and requests its cars. Code "10006" clears the controller's car
                // list and saves an empty city. Other codes change nothing.
                GpsCityBean mBean = (GpsCityBean) data;
                if (mBean == null) {

                    if (shareCity == null) {
                        shareCity = new ShareCityBean();
                    }
                    shareCity.setCityName("");
                    shareCity.setCityId("");
                    UserSession.saveShareCity(shareCity);
                } else {
                    if (mBean.getCode().equals("10000")) {
                        GpsCityBean.DataEntity mData = mBean.getData();
                        String cityId = mData.getId();
                        String cityName = mData.getCityName();
                        if (!TextUtils.isEmpty(cityId)) {
                            if (isNotEmpty(cityName)) {
                                if (shareCity == null) {
                                    shareCity = new ShareCityBean();
                                }
                                shareCity.setCityName(cityName);
                                shareCity.setCityId(cityId);
                                UserSession.saveShareCity(shareCity);
                                requestMapCars(cityId);
                            }
                        }
                    } else if (TextUtils.equals(mBean.getCode(), "10006")) {
                        mapController.setCanRentCarList((List<GetCanCarListBean.DataBean.ListBean>) null);
                        if (shareCity == null) {
                            shareCity = new ShareCityBean();
                        }
                        shareCity.setCityName("");
                        shareCity.setCityId("");
                        UserSession.saveShareCity(shareCity);
                    }
                }
                break;

            case 4:
                //可用车辆列表
                mapController.setLoadCompleted(true);
                if (rentalType == 0) {
                    // The previous selection is cleared before the new list is stored and drawn
                    // through refreshCarList; null or non-"10000" replies only dismiss the dialog.
                    mapController.setSelectedCar((GetCanCarListBean.DataBean.ListBean) null);
                    GetCanCarListBean canCarListBean = (GetCanCarListBean) data;
                    if (canCarListBean == null) {
                        dismissDialog();
                        return;
                    }
                    if ("10000".equals(canCarListBean.getCode())) {
                        GetCanCarListBean.DataBean canCarDataBean = canCarListBean.getData();
                        if (null != canCarDataBean) {
                            List<GetCanCarListBean.DataBean.ListBean> listBeen = canCarDataBean.getList();
                            mapController.setCanRentCarList(listBeen);
                            refreshCarList();

                        } else {
                            dismissDialog();
                        }
                    } else {
                        dismissDialog();
                    }
                }

                break;
            // Every order with reserveOrder "0" is assigned to timeOrder in turn, so the last such
            // order in the list wins. Example: orders A("1"), B("0"), C("0") leave timeOrder as C.
            // A non-"10000" reply leaves timeOrder as reloadOrderList cleared it.
            case 5://查找分时订单
                OrderBean mOrderBean = (OrderBean) data;
                if (null != mOrderBean && mOrderBean.getCode().equals("10000")) {
                    OrderBean.DataEntity mOrderData = mOrderBean.getData();
                    if (mOrderData == null) {
                        return;
                    }
                    List<OrderBean.DataEntity.ListEntity> listEntities = mOrderData.getList();
                    if (listEntities != null && listEntities.size() > 0) {
                        int length = listEntities.size();
                        for (int i = 0; i < length; i++) {
                            OrderBean.DataEntity.ListEntity orderInfo = listEntities.get(i);
                            String reserveOrder = orderInfo.getReserveOrder();
                            if ("0".equals(reserveOrder)) {
                                timeOrder = orderInfo;
                                if (rentalType == 0) {
                                    if (rlHasOrder != null) {
                                        rlHasOrder.setVisibility(View.VISIBLE);
                                    }
                                    showOrderInfo(timeOrder, tvOrderStatus);
                                }
                            }
                        }
                    }
                }

                break;
            case 16:
                // Only entries with a non-empty image path are kept, and the dialog opens only if
                // at least one remains and the activity is still attached. Example: three entries,
                // one with an empty path, give a dialog with two.
                AdveriseBean advere = (AdveriseBean) data;
                if (null != advere && "10000".equals(advere.getCode())) {
                    AdveriseBean.DataBean dataBean = advere.getData();
                    if (dataBean == null) return;
                    List<AdveriseBean.DataBean.ListBean> list = dataBean.getList();
                    if (list != null && list.size() > 0) {
                        List<AdveriseBean.DataBean.ListBean> validList = new ArrayList<>();
                        for (AdveriseBean.DataBean.ListBean listBean : list) {
                            String imagePath = listBean.getImagesPath();
                            if (!TextUtils.isEmpty(imagePath)) {
                                validList.add(listBean);

                            }
                        }
                        if (validList.size() > 0) {
                            AdversimentDialog ad = AdversimentDialog.newInstance(getActivity(), validList);
                            if (getActivity() != null) {
                                ad.showDialog(getActivity(), ad);
                            }
                        }
                    }
                }
                break;
            case 17:
                // Old parkings and vehicles are cleared before the new lists are drawn, so markers
                // from an earlier city do not stay. A failed or non-"10000" reply leaves the
                // existing markers.
                dismissDialog();
                mapController.setSelectedCar((GetCanCarListBean.DataBean.ListBean) null);
                GetMapCarListBean getMapCarListBean = (GetMapCarListBean) data;
                if (null != getMapCarListBean && TextUtils.equals(getMapCarListBean.getCode(), "10000")) {
                    GetMapCarListBean.DataBean dataBean = getMapCarListBean.getData();
                    if (null != dataBean) {
                        mapController.clearParkings();
                        mapController.clearVehicles();

                        List<GetMapCarListBean.DataBean.ParkingListBean> parkingBeanList = dataBean.getParkingList();
                        mapController.showParkings(parkingBeanList);

                        List<GetMapCarListBean.DataBean.VehicleListBean> vehicleListBeen = dataBean.getVehicleList();
                        mapController.showVehicles(vehicleListBeen);

                    }
                }

                break;
            case 18:
                // On success the company flag and company name are stored in UserSession for use
                // elsewhere.
                IsCompanyBean isCompanyBean = (IsCompanyBean) data;
                if (null != isCompanyBean && TextUtils.equals(isCompanyBean.getCode(), "10000")) {
                    IsCompanyBean.DataBean dataBean = isCompanyBean.getData();
                    if (null != dataBean) {
                        UserSession.setIsCompanyCustomer(dataBean.getIsCompanyCustomer());
                        UserSession.setCompanyName(dataBean.getCompanyName());
                    }
                }
                break;

        }
    }

    private void clearCurrentOrder() {
        // Acts only when both an order and the banner view exist; otherwise nothing changes.
        if (timeOrder != null && rlHasOrder != null) {
            timeOrder = null;
            rlHasOrder.setVisibility(View.GONE);
        }
    }

    /**
     * Set only by the type 5 reply and cleared by clearCurrentOrder; updateOrderView and
     * onOrderClick read it.
     */
    public OrderBean.DataEntity.ListEntity timeOrder;// 分时租车的订单

    public OrderBean.DataEntity.ListEntity weekOrder;// 周租车的订单

    public OrderBean.DataEntity.ListEntity airOrder;// 长租车的订单

    public void showOrderInfo(OrderBean.DataEntity.ListEntity readytOrder, TextView tvOrderStatus) {

        // The car text is model and plate joined by "/", with a placeholder for either part that
        // is empty. Example: model "X" with an empty plate gives "X/暂无车牌号".
        String ordercost = readytOrder.getOrdercost();
        String modelName = readytOrder.getModelname();
        String plateNumber = readytOrder.getPlateNumber();

        if (!TextUtils.isEmpty(modelName)) {
            if (!TextUtils.isEmpty(plateNumber)) {
                tvCarInfo.setText(modelName + "/" + plateNumber);
            } else {
                tvCarInfo.setText(modelName + "/" + "暂无车牌号");
            }
        } else {
            if (!TextUtils.isEmpty(plateNumber)) {
                tvCarInfo.setText("暂无车名" + "/" + plateNumber);
            } else {
                tvCarInfo.setText("暂无车名" + "/" + "暂无车牌号");
            }
        }
        readytOrder.getImgurl();

        if (isNotEmpty(ordercost)) {
            // ordercost must be numeric: Double.parseDouble throws on text such as "abc". For example
            // "12.5" becomes "¥" followed by ClickFilter.formatPrice(12.5).
            double priceCost = Double.parseDouble(ordercost);
            tvPrice.setText("¥" + ClickFilter.formatPrice(priceCost));
        }

        // The car icon follows the rental type; any value other than 0, 1 or 2 leaves the current
        // image.
        switch (rentalType) {
            case 0:
                ivCar.setImageResource(R.drawable.ic_has_time_car);
                break;
            case 1:
                ivCar.setImageResource(R.drawable.ic_has_wekk_car);
                break;
            case 2:
                ivCar.setImageResource(R.drawable.ic_has_air_car);
                break;
        }
        String orderStatus = readytOrder.getOrderstatus();
        if (!TextUtils.isEmpty(orderStatus)) {
            // orderstatus must be an integer string, or Integer.parseInt throws. Codes 20 and 30
            // both show as pending payment, and codes not listed leave the previous text.
            int status = Integer.parseInt(orderStatus);
            switch (status) {
                case 0:
                    tvOrderStatus.setText("待取");
                    break;
                case 10:
                    tvOrderStatus.setText("计费");
                    break;
                case 20:
                    tvOrderStatus.setText("待付");
                    break;
                case 30:
                    tvOrderStatus.setText("待付");
                    break;
                case 40:
                    tvOrderStatus.setText("已取消");
                    break;
                case 50:
                    tvOrderStatus.setText("已完成");
                    break;
            }

        }
    }

    public void updateOrderView() {
        // Redraws the banner from timeOrder, or hides it when there is none, and resets the rent
        // button label.
        if (timeOrder != null) {
            rlHasOrder.setVisibility(View.VISIBLE);
            showOrderInfo(timeOrder, tvOrderStatus);
        } else {
            rlHasOrder.setVisibility(View.GONE);
        }
        tvRentalCar.setText("一键用车");
    }

    @OnClick(R.id.iv_close_map)
    public void onClickClose() {
        // Hides the map through the controller; onResume shows it again unless the sliding panel
        // is HIDDEN.
        mapController.setMapVisible(false);
    }


    /**
     * Handles PoiInfo events from the EventBus registered in onCreate. A logged-out user is sent
     * to login; otherwise the map centres on the POI at zoom 15 and its address fills the address
     * bar.
     */
    public void onEventMainThread(PoiInfo info) {
        if (UserSession.getCustomerId().equals("-1")) {
            //标示未登陆
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else {
            final LatLng latLng = info.location;
            baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(latLng).zoom(15).build()));
            setAddressText(info.address);
        }
    }

    /**
     * Handles park events. Both coordinates must be non-empty, or nothing moves; they must also
     * parse as numbers, since Double.parseDouble throws otherwise.
     */
    public void onEventMainThread(OpenParkBean.DataBean info) {
        if (UserSession.getCustomerId().equals("-1")) {
            //标示未登陆
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else {
            final String parkLatitude = info.getParkLatitude();
            final String parkLongitude = info.getParkLongitude();
            if (isNotEmpty(parkLatitude) && isNotEmpty(parkLongitude)) {
                double latitude = Double.parseDouble(parkLatitude);
                double longitude = Double.parseDouble(parkLongitude);
                final LatLng latLng = new LatLng(latitude, longitude);
                baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(latLng).zoom(15).build()));
                setAddressText(info.getDetailLocation());

            }

        }
    }

    /**
     * Skips when the address view is not bound, so events that arrive without a view do nothing
     * here.
     */
    public void setAddressText(String titleText) {
        if (tvAdressLocation != null) {
            tvAdressLocation.setText(titleText);
        }

    }

    public void setToolbarVisibility(int visibility) {
        toolbar.setVisibility(visibility);
    }


    @Override
    public void onErrorCallBack(String code, String msg, int requestType) {
        switch (requestType) {
            case 4:
                mapController.setLoadCompleted(true);
                dismissDialog();
                break;

        }
    }

    private void checkCompanyCustomer(String customerId) {
        RequestMap parmate = new RequestMap();
        parmate.put("id", customerId);
        parmate.put("token", RequestSigner.sign("wangqin/customer/isCompanyCustomer", parmate));
        // The reply is handled as type 18.
        new IsCompanyModel(this, parmate, 18);
    }

    @OnClick(R.id.ll_hint_layout)
    void addressClick() {
        // Opens the city car park screen for the current rental type.
        CityCarParkActivity.start(getActivity(), rentalType);
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location != null) {
            MyApplication.currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            MyApplication.currentCity = location.getCity();
            EventBus.getDefault().post(MyApplication.currentLatLng);

            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())// 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(location.getDirection())
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            // The fix moves the my-location marker; the first fix also zooms to 15 in FOLLOWING
            // mode, and later fixes use NORMAL, so the camera no longer tracks the user.
            baiduMap.setMyLocationData(locData);

            locationIcon = BitmapDescriptorFactory
                    .fromResource(R.drawable.mark_location);
            if (firstLocate) {
                firstLocate = false;
                baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(15).build()));
                locationConfig = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, true, locationIcon);

            } else {
                locationConfig = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, locationIcon);

            }
            baiduMap.setMyLocationConfigeration(locationConfig);
        }
    }


}
