/*
 * Shows the details of one rentable car chosen from a horizontal gallery, lets the user switch on
 * extra services, and sends either a time-share rental order or a send-to-home request. The host
 * must call setScrollHost before the view is created and then setCarList with the list and index.
 * Each gallery selection goes through onItemSelected into showCarInfo, which fills the panel,
 * resets the chosen ids and starts an asynchronous reverse geocode for the address. The order
 * buttons live on the host activity, and server replies come back through loadNetData, told apart
 * by the integer tag given to each model.
 */
package cn.solvavan.app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.solvavan.app.adapter.BaseGalleryAdapter;
import cn.solvavan.app.adapter.TimeGalleryAdapter;
import cn.solvavan.app.bean.CreateNewOrderTwoBean;
import cn.solvavan.app.bean.GetCanCarListBean;
import cn.solvavan.app.bean.MemberUserInfoBean;
import cn.solvavan.app.bean.SendToHomeBean;
import cn.solvavan.app.controller.CarMapController;
import cn.solvavan.app.listener.ScrollHost;
import cn.solvavan.app.session.UserSession;
import cn.solvavan.app.util.AmountChecker;
import cn.solvavan.app.util.ClickFilter;
import cn.solvavan.app.util.ListViewScroller;
import cn.solvavan.app.util.RequestSigner;
import cn.solvavan.app.model.CreateNewOrderTwoModel;
import cn.solvavan.app.model.SendToHomeModel;
import cn.solvavan.app.ui.activity.EvAccountActivity;
import cn.solvavan.app.ui.activity.MemberPayActivity;
import cn.solvavan.app.ui.activity.OrderLineDetailActivity;
import cn.solvavan.app.ui.activity.PreFeeActivity;
import cn.solvavan.app.ui.activity.UserInfoTokenActivity;
import cn.solvavan.app.widget.EVListView;
import cn.solvavan.app.widget.TipDialog;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.bumptech.glide.Glide;
import com.belleto.youcab.R;
import com.spi.library.adapter.CommonAdapter;
import com.spi.library.dialog.ConfirmDialog;
import com.spi.library.fragment.BaseFragment;
import com.spi.library.holder.ViewHolder;
import com.spi.library.view.gallery.GalleryFlow;
import com.spi.library.view.wheel.JudgeDate;

import commonlibrary.net.BaseCallback;
import commonlibrary.volley.RequestMap;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 分时租赁
 */
public class TimeHomeRentalDialogFragment extends BaseFragment implements
        AdapterView.OnItemSelectedListener, OnGetGeoCoderResultListener,
        BaseCallback {
    /**
     * Car picker whose selection drives onItemSelected, which in turn refills every other view in
     * this panel.
     */
    @BindView(R.id.gallery_time)
    GalleryFlow galleryTime;
    /**
     * Receives the car position picture that Glide loads at the end of showCarInfo.
     */
    @BindView(R.id.iv_car_position)
    ImageView carView;

    @BindView(R.id.tv_car_location)
    TextView tvCarLocation;
    @BindView(R.id.tv_car_model)
    TextView tvCarModel;
    @BindView(R.id.tv_battery_life)
    TextView tvBatteryLife;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_car_color_rental)
    TextView tvCarColorRental;
    @BindView(R.id.tv_enterprise_account)
    TextView tvEnterpriseAccount;
    @BindView(R.id.tv_act)
    TextView tvAct;
    @BindView(R.id.tv_car_park)
    TextView parkNameView;
    @BindView(R.id.tv_residue_title)
    TextView residueTitleView;
    @BindView(R.id.view_act)
    View viewAct;
    @BindView(R.id.rl_act_view)
    RelativeLayout rlActView;
    @BindView(R.id.rl_qy)
    RelativeLayout rlQy;
    @BindView(R.id.rl_send_car_line)
    View rlSendCarLine;
    @BindView(R.id.qy_line)
    View qyLine;
    @BindView(R.id.switch_enterprise_account)
    SwitchCompat switchEnterpriseAccount;
    /**
     * Mileage price text; showCarInfo colours it together with tvPrice depending on whether the
     * car's event is open.
     */
    @BindView(R.id.tv_gongli_price)
    TextView tvGongliPrice;

    /**
     * Header line for the insurance list; showCarInfo hides it when the car has no insurance
     * entries.
     */
    @BindView(R.id.line_insurance)
    View insureLine;
    @BindView(R.id.lv_insurance)
    EVListView insuranceView;
    /**
     * Header line for the service list; hidden when the car has no service entries.
     */
    @BindView(R.id.line_service)
    View serviceLine;
    @BindView(R.id.lv_service)
    EVListView serviceView;

    /**
     * Walking time and distance texts are written only by updateDistanceText, which runs whenever
     * setDistance is called.
     */
    @BindView(R.id.tv_distance_walk)
    TextView tvDistanceWalk;
    @BindView(R.id.tv_distance_how)
    TextView tvDistanceHow;

    // 顶部滑动imageview
    @BindView(R.id.iv_slide_image)
    ImageView ivSlideImage;
    /**
     * setSlideState shows this and ivSlideImage in opposite states; tapping it runs onClick.
     */
    @BindView(R.id.iv_slide_close)
    ImageView ivSlideClose;
    /**
     * Handed to the scroll host in onCreateView so the host can coordinate scrolling with this
     * list.
     */
    @BindView(R.id.list_scrollView)
    ScrollView listScrollView;
    /**
     * Shown only when the car's event is open and its start time, end time and name are all
     * non-empty.
     */
    @BindView(R.id.tv_activity_content)
    TextView activityContentView;

    private View rootView;
    private TimeGalleryAdapter timeAdapter;
    /**
     * Set by setCarList; the gallery adapter and onItemSelected both index into it by gallery
     * position.
     */
    private List<GetCanCarListBean.DataBean.ListBean> carList;
    /**
     * Read only in onCreateView, so it has to be set through setScrollHost before the view is
     * created or no buttons get bound.
     */
    private ScrollHost scrollHost;
    /**
     * -1 means nothing has been selected yet; setCarList uses it to skip a repeated selection of
     * the same index.
     */
    private int selectedIndex = -1;
    /**
     * Non-null only when the scroll host is a CarMapController; it owns the rental, send-to-home
     * and pre-fee buttons and receives car selections.
     */
    private CarMapController rentalHost;

    private CommonAdapter<GetCanCarListBean.ServiceEnty> insuranceAdapter, serviceAdapter;

    /**
     * Id of the car currently shown, set in onItemSelected and sent as vehicleId by
     * submitRentalOrder.
     */
    private String vehicleId;
    // 企业标示：1是企业
    private String enterpriseFlag;
    /**
     * Last formatted distance in kilometres, or "无" when formatting threw.
     */
    private String distanceKm;
    /**
     * Car passed to the pre-fee screen; set both by setCarList and by onItemSelected.
     */
    private GetCanCarListBean.DataBean.ListBean selectedCar;
    /**
     * Event switch of the shown car; the value "1" turns on highlighted prices and the event text.
     */
    private String isOpenEvent;

    /**
     * Created in onCreateView and destroyed in onDestroyView, so reverse geocoding only works
     * while the view exists.
     */
    private GeoCoder geoCoder;
    /**
     * Values from the last setDistance call, formatted by updateDistanceText.
     */
    private int walkMinutes, distanceMeters;

    /**
     * Comma-terminated ids of every insurance entry of the shown car, e.g. "a,b,"; rebuilt in
     * showCarInfo, and not selectable because insurance rows have no switch.
     */
    private StringBuffer insuranceIds = new StringBuffer();
    /**
     * Ids of service rows whose switch is on, kept without duplicates; cleared each time another
     * car is shown.
     */
    private List<String> serviceIds = new ArrayList<String>();

    /**
     * ClickFilter is keyed by the button id, so rapid repeated taps on the rental button submit
     * only once.
     */
    public void bindRentalButton() {

        rentalHost.getHostActivity().btnRentalCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ClickFilter.isFastClick(rentalHost.getHostActivity().btnRentalCar.getId())) {
                    // 分时租赁
                    submitRentalOrder();
                }
            }
        });
    }

    /**
     * Same fast-click guard as the rental button, keyed on the send-to-home button id.
     */
    public void bindSendToHomeButton() {

        rentalHost.getHostActivity().btnSendToHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ClickFilter.isFastClick(rentalHost.getHostActivity().btnSendToHome.getId())) {
                    // 送车上门
                    submitSendToHome();
                }
            }
        });
    }

    /**
     * The pre-fee button is hidden here, yet still given a listener that opens the pre-fee screen
     * only when a car has been selected.
     */
    public void bindPreFeeButton() {

        rentalHost.getHostActivity().btnPreMoney.setVisibility(View.GONE);
        rentalHost.getHostActivity().btnPreMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 预付费
                if (selectedCar != null)
                    PreFeeActivity.start(getActivity(), selectedCar);
            }
        });

    }

    /**
     * Returns early when the fragment is not attached; before setCarList the selection is still
     * -1.
     */
    private void setupGallery() {
        if (!isAdded()) {
            return;
        }
        galleryTime.setSpacing(20);
        galleryTime.setCallbackDuringFling(false);
        galleryTime.setOnItemSelectedListener(this);
        galleryTime.setAdapter(getTimeAdapter());

        galleryTime.setSelection(selectedIndex);
    }

    /**
     * Built lazily and returns null while carList is unset; setCarList then creates the adapter
     * once the list arrives.
     */
    private BaseGalleryAdapter getTimeAdapter() {
        if (timeAdapter == null && carList != null)
            timeAdapter = new TimeGalleryAdapter(getActivity(), carList);
        return timeAdapter;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_car_info, null);
        ButterKnife.bind(this, rootView);

        // Buttons are bound before setupGallery so they already have listeners when the first
        // selection refills the panel.
        if (scrollHost != null) {
            if (scrollHost instanceof CarMapController) {
                rentalHost = (CarMapController) scrollHost;
                bindRentalButton();
                bindSendToHomeButton();
                bindPreFeeButton();
            }

            scrollHost.setScrollView(listScrollView);
        }

        setupGallery();
        // The listener is this fragment, so reverse geocode replies arrive in
        // onGetReverseGeoCodeResult.
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);

        return rootView;
    }

    /**
     * Rows are display only, e.g. name "A" and price "20" show as "A ￥20/单（24小时）"; this is called
     * even with an empty or null list so the old rows are replaced.
     */
    private void setupInsuranceList(final List<GetCanCarListBean.ServiceEnty> dataList) {
        insuranceAdapter = new CommonAdapter<GetCanCarListBean.ServiceEnty>(getActivity(),
                dataList, R.layout.item_insurance) {
            @Override
            public void convert(ViewHolder holder, GetCanCarListBean.ServiceEnty item) {

                TextView insuranceName = (TextView) holder.getView(R.id.tv_car_insurance);

                // A null entry leaves the recycled row text as it was.
                if (item == null)
                    return;

                String name = item.getInsuranceName();
                String price = item.getInsuranceMoney();

                insuranceName.setText(name + " ￥" + price + "/单（24小时）");
            }
        };

        insuranceView.setAdapter(insuranceAdapter);
        new ListViewScroller().apply(insuranceView);
    }

    /**
     * Each row's switch adds or removes that entry's id in serviceIds, and submitRentalOrder reads
     * that list when the order is sent.
     */
    private void setupServiceList(final List<GetCanCarListBean.ServiceEnty> dataList) {
        serviceAdapter = new CommonAdapter<GetCanCarListBean.ServiceEnty>(getActivity(),
                dataList, R.layout.item_service) {
            @Override
            public void convert(ViewHolder holder, final GetCanCarListBean.ServiceEnty item) {

                TextView driverInsurance = (TextView) holder.getView(R.id.tv_driverInsurance);
                SwitchCompat switchCompat = (SwitchCompat) holder.getView(R.id.switch_driverInsurance);
                if (item == null)
                    return;

                String name = item.getInsuranceName();
                String price = item.getInsuranceMoney();

                driverInsurance.setText(name + " ￥" + price + "/单（24小时）");

                // The listener is set again on every bind, so a recycled switch always updates the
                // id of the item it now shows.
                switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        String insuranceId = item.getId();
                        if (isChecked) {
                            // The contains checks keep the list free of duplicates when a switch
                            // fires twice with the same state.
                            if (!serviceIds.contains(insuranceId)) {
                                serviceIds.add(insuranceId);
                            }
                        } else {
                            if (serviceIds.contains(insuranceId)) {
                                serviceIds.remove(insuranceId);
                            }
                        }

                    }
                });
            }
        };
        serviceView.setAdapter(serviceAdapter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called for every gallery selection; a null item leaves the panel unchanged, including the
     * previously chosen ids.
     */
    private void showCarInfo(GetCanCarListBean.DataBean.ListBean item) {
        if (item == null)
            return;

        // Clears the ids from the previous car so they are not sent with an order for this one.
        serviceIds.clear();
        insuranceIds.delete(0, insuranceIds.length());

        String carModel = item.getCategoryName();
        String carPlate = item.getCarNum();
        String batteryLife = item.getCarLife();
        String dianLiang = item.getDianliang();
        String color = item.getCarColor();
        String timePrice = item.getMinutePrice();
        String mileagePrice = item.getKmsPrice();
        // The price only changes when the item has one, so an empty value keeps the previous car's
        // text.
        if (isNotEmpty(timePrice) && tvPrice != null)
            tvPrice.setText("¥" + timePrice);
        if (isNotEmpty(mileagePrice))
            tvGongliPrice.setText(mileagePrice);

        isOpenEvent = item.getIsOpenEvent();
        if (isNotEmpty(isOpenEvent)) {
            if (isOpenEvent.equals("1")) {
                // 打开活动
                tvPrice.setTextColor(getActivity().getResources().getColor(R.color.main_color));
                tvGongliPrice.setTextColor(getActivity().getResources().getColor(R.color.main_color));

                item.getEffectStartTime();
                String effectStartTime = item.getEffectStartTime();
                String effectEndTime = item.getEffectEndTime();
                String eventName = item.getEventName();

                // 开始时间、结束时间和活动名都不为空才显示活动
                if (isNotEmpty(effectStartTime) && isNotEmpty(effectEndTime)
                        && isNotEmpty(eventName)) {
                    StringBuffer sbTitle = new StringBuffer();
                    // Builds "start到end" plus the event name, with both times formatted by
                    // AmountChecker.formatTime.
                    sbTitle.append(AmountChecker.formatTime(effectStartTime))
                            .append("到").append(AmountChecker.formatTime(effectEndTime)).append(eventName);
                    activityContentView.setText(sbTitle);
                    activityContentView.setVisibility(View.VISIBLE);

                } else {
                    activityContentView.setVisibility(View.GONE);
                }

            } else {
                // 关闭活动
                tvPrice.setTextColor(getActivity().getResources().getColor(R.color.black));
                tvGongliPrice.setTextColor(getActivity().getResources().getColor(R.color.black));
                activityContentView.setVisibility(View.GONE);
            }
        }else{
            activityContentView.setVisibility(View.GONE);
        }

        // Both discounts at 100 hide the label; for example 80 and 100 show "折后价".
        int timePercent = item.getMinuteDiscount();
        int priePercent = item.getMileageDiscount();
        if (timePercent == 100 && priePercent == 100) {
            tvAct.setVisibility(View.GONE);
        } else {
            tvAct.setText("折后价");
            tvAct.setVisibility(View.VISIBLE);
        }

        // The branch name is preferred; the parking lot name is used only when the branch name is
        // empty.
        String branchName = item.getBranchName();
        if (isNotEmpty(branchName)) {
            parkNameView.setText(branchName);
        } else {
            String nearParkingName = item.getParkinglotName();
            parkNameView.setText(nearParkingName);
        }


        // 企业标示：1 是企业
        enterpriseFlag = UserSession.getIsCompany();
        String enterpriseName = UserSession.getCompanyName();

        String lat = item.getLatitude();
        String lng = item.getLongitude();
        // The reverse geocode is asynchronous; the address arrives in onGetReverseGeoCodeResult.
        // Float.parseFloat throws on non-numeric text, and then the location is left blank.
        if (isNotEmpty(lat) && isNotEmpty(lng)) {
            try {
                float latF = Float.parseFloat(lat);
                float lngF = Float.parseFloat(lng);
                geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(latF, lngF)));
            } catch (Exception e) {
                tvCarLocation.setText("");
                e.printStackTrace();
            }

        } else {
            tvCarLocation.setText("");
        }


        // For example model "M" and plate "P" show as "M/P"; without a model the text is "无"
        // whatever the plate is.
        if (isNotEmpty(carModel)) {
            if (isNotEmpty(carPlate))
                tvCarModel.setText(carModel + "/" + carPlate);
            else
                tvCarModel.setText(carModel);
        } else {
            tvCarModel.setText("无");
        }

        // A range of "0" counts as missing, so the panel switches to the charge level title and
        // value.
        if (isNotEmpty(batteryLife) && !TextUtils.equals("0", batteryLife)) {
            residueTitleView.setText("当前可续航");
            tvBatteryLife.setText(batteryLife + "公里");
        } else if (isNotEmpty(dianLiang)) {
            residueTitleView.setText("当前电量");
            tvBatteryLife.setText(dianLiang);
        } else {
            residueTitleView.setText("当前电量");
            tvBatteryLife.setText("无");
        }

        if (isNotEmpty(color)) {
            try {

                tvCarColorRental.setText(color);

            } catch (Exception e) {
            }
        } else {

            tvCarColorRental.setText("无");
        }


        // The enterprise row and its line are shown only when the session flag is exactly "1".
        if (isNotEmpty(enterpriseFlag)) {
            if (enterpriseFlag.equals("1")) {
                tvEnterpriseAccount.setText("企业用户 " + (isNotEmpty(enterpriseName) ? enterpriseName : ""));
                setEnterpriseVisible(true);
            } else {
                setEnterpriseVisible(false);
            }
        } else {
            setEnterpriseVisible(false);
        }

        // Insurance ids are collected only when the list is non-empty, so an order for a car
        // without insurance sends an empty string.
        List<GetCanCarListBean.ServiceEnty> insureList = item.getInsuranceList();
        if (insureList != null && insureList.size() > 0) {
            insureLine.setVisibility(View.VISIBLE);
            setupInsuranceList(insureList);
            for (GetCanCarListBean.ServiceEnty insurance : insureList) {
                insuranceIds.append(insurance.getId()).append(",");
            }
        } else {
            insureLine.setVisibility(View.GONE);
            setupInsuranceList(insureList);
        }

        List<GetCanCarListBean.ServiceEnty> serviceList = item.getServiceList();
        if (serviceList != null && serviceList.size() > 0) {
            serviceLine.setVisibility(View.VISIBLE);
        } else {
            serviceLine.setVisibility(View.GONE);
        }
        // Always rebuilt, even for an empty list, so switches from the previous car disappear.
        setupServiceList(serviceList);
        // The item's image path is appended to a fixed server prefix; the loading logo is shown
        // while loading and when loading fails.
        String url = "http://203.0.113.10:8002/" + item.getVehiclePositionImgUrl();

        Glide.with(this).
                load(url)
                .placeholder(R.drawable.icon_loading_logo)
                .error(R.drawable.icon_loading_logo)
                .into(carView);
    }

    /**
     * Under 1000 m the text is in metres, e.g. 850 gives "距850m"; 1250 gives 1.25, rounded half-up
     * to one decimal as "距1.3公里".
     */
    private void updateDistanceText() {
        if (tvDistanceHow != null) {
            try {

                if (distanceMeters < 1000) {
                    tvDistanceHow.setText("距" + distanceMeters + "m");
                } else {
                    double kilometres = (double) distanceMeters / 1000;
                    BigDecimal bigDecimal = new BigDecimal(kilometres);
                    distanceKm = String.valueOf(bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP));
                    tvDistanceHow.setText("距" + distanceKm + "公里");
                }
            } catch (Exception e) {
                distanceKm = "无";
                tvDistanceHow.setText(distanceKm);

            }
        }

        // Walking time is written whenever this view exists, independent of the distance branch.
        if (tvDistanceWalk != null) {
            tvDistanceWalk.setText("步行" + JudgeDate.getDuration(walkMinutes));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the geocoder created in onCreateView together with the view.
        if (geoCoder != null)
            geoCoder.destroy();
    }

    /**
     * Shows or hides the enterprise account row together with its divider line.
     */
    protected void setEnterpriseVisible(boolean visible) {
        if (visible) {
            rlQy.setVisibility(View.VISIBLE);
            qyLine.setVisibility(View.VISIBLE);
        } else {
            rlQy.setVisibility(View.GONE);
            qyLine.setVisibility(View.GONE);
        }

    }

    /**
     * Sends only the customer id; the token is computed from params while customerId is the only
     * entry in it.
     */
    private void submitSendToHome() {

        StringBuffer sbServiceId = new StringBuffer();
        for (String serviceId : serviceIds) {
            sbServiceId.append(serviceId).append(",");
        }

        RequestMap params = new RequestMap();
        params.setShowNetDialog(getActivity());

        params.put("customerId", UserSession.getCustomerId());
        params.put("token", RequestSigner.sign("appserver/order/isAuthentication", params));

        // Tag 4 routes the reply to the send-to-home branch of loadNetData.
        new SendToHomeModel(this, params, 4);

    }

    /**
     * Collects the switched-on service ids, strips trailing commas and sends the order for
     * vehicleId.
     */
    private void submitRentalOrder() {
        StringBuffer sbServiceId = new StringBuffer();
        for (String serviceId : serviceIds) {
            sbServiceId.append(serviceId).append(",");
        }
        String strInsurance = "";
        String strServiceId = "";
        // Removes the trailing comma left by the loop above and by showCarInfo; an empty buffer
        // gives "". For example "a,b," becomes "a,b".
        try {
            // Drops the trailing comma left by the loops here and in showCarInfo, e.g. "a,b,"
            // becomes "a,b". An empty buffer gives "".
            strInsurance = insuranceIds.length() > 0 ?
                    insuranceIds.substring(0, insuranceIds.length() - 1) : "";
            strServiceId = sbServiceId.length() > 0 ? sbServiceId.substring(0, sbServiceId.length() - 1) : "";
        } catch (Exception e) {
            strInsurance = "";
        }

        RequestMap params = new RequestMap();
        params.setShowNetDialog(getActivity());

        params.put("customerId", UserSession.getCustomerId());
        params.put("vehicleId", vehicleId);

        // The token is computed before isEnterprise and the two id lists are added, so it only
        // sees customerId and vehicleId.
        params.put("token", RequestSigner.sign("appserver/order/submitNewOrder", params));

        // 1：企业账户；0：非企业账户，表示当前订单是否使用企业账户
        if (switchEnterpriseAccount.isChecked()) {
            params.put("isEnterprise", "1"); // 1-企业用户；0-非企业用户
        } else {
            params.put("isEnterprise", "0");
        }
        params.put("compulsoryInsuranceIds", strInsurance);
        params.put("serviceInsuranceIds", strServiceId);

        // Tag 3 routes the reply to the rental branch of loadNetData.
        new CreateNewOrderTwoModel(this, params, 3);

    }

    /**
     * Dispatches on the tag given to each model; reply codes not listed in a branch produce no
     * feedback.
     */
    @Override
    public void loadNetData(Object response, int tag) {

        switch (tag) {

            case 4:// 送车上门
                SendToHomeBean sendToHomeBean = (SendToHomeBean) response;
                // 10000 shows the message as a phone number to dial, 10007 offers verification,
                // and 10008 offers the deposit payment.
                if ("10000".equals(sendToHomeBean.getCode())) {
                    showServicePhoneDialog(sendToHomeBean.getMessage());

                } else if (TextUtils.equals("10007", sendToHomeBean.getCode())) {
                    showVerifyDialog(sendToHomeBean.getMessage());
                } else if (TextUtils.equals("10008", sendToHomeBean.getCode())) {
                    showDepositDialog(" 您的身份认证通过啦！\n只需要缴纳¥200押金，就可以使用我们的租车服务");
                }
                break;
            case 3:// 分时租赁
                CreateNewOrderTwoBean createNewOrderBean = (CreateNewOrderTwoBean) response;
                // The order detail screen opens only when the reply carries a non-empty order id.
                if ("10000".equals(createNewOrderBean.getCode())) {

                    CreateNewOrderTwoBean.DataEntity data = createNewOrderBean.getData();
                    if (data != null) {
                        String orderId = data.getOrderId();
                        if (isNotEmpty(orderId)) {
                            OrderLineDetailActivity.start(getActivity(), orderId);
                        }
                    }
                } else if (TextUtils.equals("10005", createNewOrderBean.getCode())) {
                    // 去充值
                    showRechargeDialog(createNewOrderBean.getMessage());
                } else if (TextUtils.equals("10007", createNewOrderBean.getCode())) {
                    showVerifyDialog(createNewOrderBean.getMessage());
                } else if (TextUtils.equals("10008", createNewOrderBean.getCode())) {
                    showDepositDialog(" 您的身份认证通过啦！\n只需要缴纳¥200押金，就可以使用我们的租车服务");
                }
                break;
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in without placing the call; if no
     * activity can handle it, the toast asks the user to dial by hand.
     */
    private void showServicePhoneDialog(final String phone) {

        ConfirmDialog dialog = new ConfirmDialog(
                getActivity());
        dialog.setMessage("拨打客服热线 : " + phone);
        dialog.setNegativeButton("取消", null);
        dialog.setPositiveButton("拨打", new ConfirmDialog.OnButtonClickListener() {

            @Override
            public void onClick() {
                try {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                    startActivity(intent);
                } catch (Exception e) {
                    toast("请手动拨打客服电话！");
                }
            }
        });
        dialog.show();

    }

    // 充值提示框
    private void showRechargeDialog(String msg) {

        TipDialog tipDialog = new TipDialog(getActivity());
        tipDialog.setTipIcon(false, true, R.drawable.ic_return_area_tip);
        tipDialog.setMessageColor(getResources().getColor(R.color.black));
        tipDialog.setCancelColor(getResources().getColor(R.color.black));
        tipDialog.setConfirmText("去充值");
        tipDialog.setCancelText("知道了");

        tipDialog.setTipDialogListener(new TipDialog.TipDialogListener() {
            @Override
            public void onConfirm() {
                MemberUserInfoBean.DataEntity memberUserInfo = new MemberUserInfoBean.DataEntity();
                memberUserInfo.setId(UserSession.getCustomerId());

                memberUserInfo.setMemberType(UserSession.getMemberType());
                memberUserInfo.setIdentityApprove(UserSession.getIdentityApprove());

                // 是否是企业标示
                memberUserInfo.setIsCompany("1".equals(UserSession.getIsCompany()) ? 1 : 0);

                EvAccountActivity.start(getActivity(), memberUserInfo);

            }
        });
        tipDialog.setMessage(msg);

        tipDialog.show();

    }

    /**
     * Confirm opens the identity verification screen; the cancel button only closes the dialog.
     */
    private void showVerifyDialog(String msg) {

        TipDialog tipDialog = new TipDialog(getActivity());
        tipDialog.setTipIcon(false, true, R.drawable.ic_return_area_tip);
        tipDialog.setMessageColor(getResources().getColor(R.color.black));
        tipDialog.setCancelColor(getResources().getColor(R.color.black));
        tipDialog.setConfirmText("去认证");
        tipDialog.setCancelText("知道了");

        tipDialog.setTipDialogListener(new TipDialog.TipDialogListener() {
            @Override
            public void onConfirm() {
                // 去认证
                gotoActivity(UserInfoTokenActivity.class);
            }
        });
        tipDialog.setMessage(msg);

        tipDialog.show();

    }

    // 弹出缴纳押金框
    private void showDepositDialog(String message) {
        TipDialog tipDialog = new TipDialog(getActivity());
        tipDialog.setTipIcon(false, true, R.drawable.icon_user_token_tips);
        tipDialog.setMessageColor(getResources().getColor(R.color.black));
        tipDialog.setCancelColor(getResources().getColor(R.color.black));
        tipDialog.setConfirmText("缴纳押金");
        tipDialog.setCancelText("我再想想");

        tipDialog.setTipDialogListener(new TipDialog.TipDialogListener() {
            @Override
            public void onConfirm() {
                    gotoActivity(MemberPayActivity.class);


            }
        });
        tipDialog.setMessage(message);

        tipDialog.show();
    }


    /**
     * Stores the list every time but returns early when the same index is already selected;
     * selectIndex must be a valid index into a non-null list.
     */
    public void setCarList(List<GetCanCarListBean.DataBean.ListBean> list,
                           String parkName, int selectIndex) {

        this.carList = list;
        if (selectedIndex != -1 && selectedIndex == selectIndex)
            return;

        if (list != null)
            selectedCar = list.get(selectIndex);

        selectedIndex = selectIndex;

        // If the view does not exist yet, setupGallery applies the stored list and index later in
        // onCreateView.
        if (galleryTime != null) {

            // When the view existed before the list arrived, the adapter is created here for the
            // first time.
            if (timeAdapter == null) {

                galleryTime.setAdapter(getTimeAdapter());
                galleryTime.setSelection(selectIndex);

            } else {
                timeAdapter.setList(list);
                galleryTime.setSelection(selectIndex);
            }
        }

    }



    /**
     * Stores both values first so updateDistanceText formats the new pair.
     */
    public void setDistance(int walkMinutes, int distanceMeters) {
        this.walkMinutes = walkMinutes;
        this.distanceMeters = distanceMeters;

        updateDistanceText();
    }


    /**
     * Must run before onCreateView, because the buttons are bound and the scroll view is handed
     * over only there.
     */
    public final void setScrollHost(ScrollHost scrollHost) {
        this.scrollHost = scrollHost;
    }


    /**
     * Syncs the gallery, records the chosen car and its id, tells the host, then refills the panel
     * with showCarInfo.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
                               int position, long id) {

        if (galleryTime != null) {
            galleryTime.setSelection(position);
        }
        // With no cars the gallery position cannot be used, so the panel keeps its previous
        // content.
        if (carList == null || carList.size() <= 0) {
            return;
        }

        GetCanCarListBean.DataBean.ListBean item = carList.get(position);
        vehicleId = item.getId();
        if (item != null) {
            selectedCar = item;
            if (rentalHost != null)
                rentalHost.onCarSelected((Serializable) item);
            showCarInfo(item);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    /**
     * Writes the address on success and clears it on any error; the view is checked for null
     * before each use.
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

        if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
            if (tvCarLocation != null)
                tvCarLocation.setText(reverseGeoCodeResult.getAddress());
        } else {
            if (tvCarLocation != null)
                tvCarLocation.setText("");
        }
    }


    /**
     * A closed panel shows the slide image and hides the close icon; an open panel keeps the
     * image's space as INVISIBLE and shows the close icon.
     */
    public void setSlideState(boolean isClose) {
        if (ivSlideImage == null && ivSlideClose == null)
            return;

        if (isClose) {// 关闭状态
            ivSlideImage.setVisibility(View.VISIBLE);
            ivSlideClose.setVisibility(View.GONE);

        } else {// 打开状态
            ivSlideImage.setVisibility(View.INVISIBLE);
            ivSlideClose.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Asks the host to hide the car panel; nothing happens when the host is not a
     * CarMapController.
     */
    @OnClick(R.id.iv_slide_close)
    public void onClick() {
        // 关闭下拉视图
        if (rentalHost != null) {
            rentalHost.showCarPanel(false);
        }
    }

    @OnClick(R.id.rl_rental_pay_price)
    public void onClickFee() {

    }
}
