/*
 * Shared as one lazily created instance, this class sends booking, rental, remote-control,
 * check-out, order and cost requests through RequestDispatcher and turns each asynchronous reply
 * into callback calls. A reply counts as success only when the ApiError result code is SUCCESS and
 * the server result string is "0"; otherwise, except in cost polling, a fail callback gets that
 * string or a fixed code. Order id and car id live in AppPrefs, so reserveCar, rentCar or
 * queryOrderInfo must store them before remoteControl, cancelReserveCar, checkOut or
 * startCostPolling can use them. Countdowns, car info, check-out info and share text are kept in
 * fields for the getters.
 */
package com.belleto.youcab.callback;

import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.belleto.youcab.AppPrefs;
import com.belleto.youcab.Logger;
import com.belleto.youcab.api.model.CancelBookingResult;
import com.belleto.youcab.api.model.CarBookingInfo;
import com.belleto.youcab.api.model.CarBookingResult;
import com.belleto.youcab.api.model.CarInfo;
import com.belleto.youcab.api.model.CarParkingResult;
import com.belleto.youcab.api.model.CheckoutResult;
import com.belleto.youcab.api.model.CostInfo;
import com.belleto.youcab.api.model.LocationInfo;
import com.belleto.youcab.api.model.OrderCheckOutInfo;
import com.belleto.youcab.api.model.OrderDetail;
import com.belleto.youcab.api.model.OrderInfoResult;
import com.belleto.youcab.api.model.RealTimeCostResult;
import com.belleto.youcab.api.model.RemoteControlResult;
import com.belleto.youcab.api.model.RentCarResult;
import com.belleto.youcab.api.model.ReturnAreaInfo;
import com.belleto.youcab.api.model.ReturnAreasResult;
import com.belleto.youcab.api.model.UserOrderStatusResult;
import com.belleto.youcab.net.http.ApiError;
import com.belleto.youcab.net.http.ApiRequest;
import com.belleto.youcab.net.http.ResponseCallback;
import com.belleto.youcab.net.http.ResultCode;
import com.belleto.youcab.request.CancelBookingRequest;
import com.belleto.youcab.request.CarBookingRequest;
import com.belleto.youcab.request.CarParkingQuery;
import com.belleto.youcab.request.CheckoutRequest;
import com.belleto.youcab.request.OrderInfoRequest;
import com.belleto.youcab.request.RealTimeCostRequest;
import com.belleto.youcab.request.RemoteControlRequest;
import com.belleto.youcab.request.RentCarRequest;
import com.belleto.youcab.request.RequestDispatcher;
import com.belleto.youcab.request.ReturnAreasQuery;
import com.belleto.youcab.request.UserOrderStatusQuery;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class CarControlManager {

    /**
     * volatile makes a fully constructed instance visible to other threads once set, which the
     * double-checked locking in getInstance relies on.
     */
    private static volatile CarControlManager instance;
    /**
     * Single receiver for remote-control, cancel, check-out and cost events; setting it replaces
     * the previous one, and while it is null those events are dropped apart from the log lines
     * some notifiers write.
     */
    private CarControlListener listener;

    /**
     * Created on demand by startCostPolling and discarded by stopCostPolling; a cancelled Timer
     * cannot schedule again, so it is nulled rather than reused.
     */
    private Timer pollTimer;
    /**
     * Seconds between cost polls. A positive value from a successful UnlockDoor reply replaces the
     * default, but it only takes effect the next time startCostPolling schedules the timer.
     */
    private int pollInterval = 60;

    /**
     * Receives only reserveCar outcomes; the other commands report to listener.
     */
    private ReserveCarCallback reserveCallback;

    private CarInfo carInfo;
    private OrderCheckOutInfo checkOutInfo;
    private ArrayList<ReturnAreaInfo> returnAreas;
    private String autoChargingNotice;
    private long countdown;
    private long autoChargingCountdown;
    private int orderType;
    public boolean locked = false;
    public boolean engineOn = false;
    /** Set by CommonUtils.showChargeNotification when it posts the charge notification. */
    public boolean chargeNotificationShown;
    private LocationInfo location;

    /**
     * Share text, share link and questionnaire URL are filled by a successful queryCarInfo or
     * checkOut(); checkOut with a listener updates only the questionnaire URL. All are null until
     * then.
     */
    private String shareCashTitle;
    private String shareCashContent;
    private String shareCashUrl;
    private String questionnaireUrl;

    private CarControlManager() {

    }

    /**
     * The first null check avoids taking the lock once the instance exists; the second, inside the
     * lock, stops two threads that both saw null from each creating one.
     */
    public static CarControlManager getInstance() {
        if (instance == null) {
            synchronized (CarControlManager.class) {
                if (instance == null) {
                    instance = new CarControlManager();
                }
            }

        }
        return instance;
    }

    /**
     * Costs from each successful poll go to the listener only and nothing is logged, so without a
     * listener a poll has no effect beyond storing the location.
     */
    private void notifyCostPriceChange(CostInfo costInfo) {
        if (listener != null) {
            listener.onCostPriceChange(costInfo);
        }
    }

    private void notifyCheckOutFail(String errorCode, String info) {

        if (listener != null) {
            listener.onCheckOutFail(errorCode);
        }
        if (!TextUtils.isEmpty(info)) {

            Logger.logError("UCar", "CheckoutFail :" + errorCode);
        }
    }

    /**
     * Reservation failures go to reserveCallback, not to listener. An empty info skips the log
     * line while the callback is still told.
     */
    private void notifyReserveFail(String errorCode, String info) {
        if (reserveCallback != null) {
            reserveCallback.onReserveFail(errorCode);
        }
        if (!TextUtils.isEmpty(info)) {
            Logger.logError("UCar", "reserveCar :" + info);
        }
    }

    /**
     * cancelReserveCar passes an empty info for a non-zero cancel status, so that case reaches the
     * listener without a log line.
     */
    private void notifyCancelReserveFail(String errorCode, String info) {
        if (listener != null) {
            listener.cancelReserveCarFail(errorCode);
        }
        if (!TextUtils.isEmpty(info)) {
            Logger.logError("UCar", "CancelReserveCarFail :" + info);
        }
    }

    /**
     * Codes 1001, 1002, 1019 and 1020 get a readable label in the log. The listener gets the raw
     * code either way.
     */
    private void notifyRemoteControlFail(String command, String errorCode) {
        if (listener != null) {
            listener.onRemoteControlFail(command, errorCode);
        }
        if (errorCode.equals("1001")) {
            Logger.logError("UCar", "RemoteControlFail order = " + command + " error = " + "REMOTE_ORDER_STATUS_INVALID" + errorCode);
        } else if (errorCode.equals("1002")) {
            Logger.logError("UCar", "RemoteControlFail order = " + command + " error = " + "REMOTE_ORDER_STATUS_ERROR" + errorCode);
        } else if (errorCode.equals("1019")) {
            Logger.logError("UCar", "RemoteControlFail order = " + command + " error = " + "REMOTE_ORDER_STATUS_RENTALING" + errorCode);
        } else if (errorCode.equals("1020")) {
            Logger.logError("UCar", "RemoteControlFail order = " + command + " error = " + "REMOTE_ORDER_STATUS_RUNNING" + errorCode);
        }
        else {
            Logger.logError("UCar", "RemoteControlFail order = " + command + " error " + errorCode);
        }
    }

    /**
     * The success log line is written even when no listener is set.
     */
    private void notifyCheckOutSuccess(String orderPay) {
        if (listener != null) {
            listener.onCheckOutSuccess(orderPay);
        }
        Logger.logError("UCar", "CheckoutSuccess !!!");
    }

    private void notifyCancelReserveSuccess(String surveyPageUrl) {
        if (listener != null) {
            listener.cancelReserveCarSuccess(surveyPageUrl);
        }
        Logger.logError("UCar", "CancelReserveCar success car id = " + AppPrefs.getInstance().getCarId() + " phoneNumber = " + AppPrefs.getInstance().getPhoneNumber());
    }

    private void notifyRemoteControlSuccess(String command) {
        if (listener != null) {
            listener.onRemoteControlSuccess(command);
        }
        Logger.logError("UCar", "RemoteControlSuccess :" + command);
    }


    /**
     * Called after reserveCar has written the car id and order id, so both the callback and this
     * log line see the new values.
     */
    private void notifyReserveSuccess() {
        if (reserveCallback != null) {
            reserveCallback.onReserveSuccess();
        }
        Logger.logError("UCar", "reserveCar success car id = " + AppPrefs.getInstance().getCarId() + " phoneNumber = " + AppPrefs.getInstance().getPhoneNumber() + " orderID = " + AppPrefs.getInstance().getOrderId());
    }

    /**
     * Only negative ids are rejected here, synchronously with "777" before any request; 0 is still
     * sent, whereas rentCar and whistle require a positive id. The outcome goes to
     * reserveCallback.
     */
    public void reserveCar(final int carId) {
        if (carId < 0) {
            notifyReserveFail("777", "ERROR_WRONG_CAR_ID");
            return;
        }
        Logger.logError("UCar", "reserveCar start carId = " + carId);
        CarBookingRequest request = new CarBookingRequest(carId, new ResponseCallback<CarBookingResult>() {

            @Override
            public void onResponse(ApiRequest apiRequest, CarBookingResult result, ApiError error) {
                if (error.getResultCode() == ResultCode.SUCCESS) {
                    String resultInfo = result.getResult();
                    if (resultInfo.equals("0")) {
                        CarBookingInfo info = result.getBookingInfo();
                        // Timing and order fields are stored whenever booking info is present,
                        // even if the booking then counts as failed. autoChargingCountdown is the
                        // countdown less the time until the charge notice: the auto-charging
                        // countdown.
                        if (info != null) {
                            countdown = info.getCountdown();
                            // For example, a countdown of 900 with 300 until the charge notice
                            // stores 600.
                            autoChargingCountdown = countdown - info.getTimeUntilChargeNotice();
                            autoChargingNotice = info.getAutoChargingNotice();
                            orderType = info.getOrderType();
                        }
                        // Success needs result "0", booking info and a booking status of 0. A "0"
                        // result with missing info or another status is reported to
                        // reserveCallback with "0" itself as the error code.
                        if (info != null && info.getStatus() == 0) {
                            // Both ids are saved before notifying, so remoteControl,
                            // cancelReserveCar and checkOut, which read them from AppPrefs, can
                            // use them from inside onReserveSuccess.
                            AppPrefs.getInstance().setCarId(carId);
                            AppPrefs.getInstance().setOrderId(info.getOrderId());
                            notifyReserveSuccess();
                        } else {
                            notifyReserveFail(resultInfo, "yu ding shi bai");
                        }
                    } else {
                        // A non-"0" server result is passed on unchanged as the error code.
                        notifyReserveFail(resultInfo, " server error " + resultInfo);
                    }

                } else {
                    // When the ApiError code is not SUCCESS the callback gets "666" and that code
                    // appears only in the log text.
                    notifyReserveFail("666", " info error " + error.getResultCode());
                }
            }
        });

        RequestDispatcher.submit(request);
    }

    /**
     * callback must be non-null; a null center is answered with "777" at once, without a request.
     * A non-"0" server result and a failed request both give "666", so the caller cannot tell them
     * apart.
     */
    public void queryParkingCars(LatLng center, final QueryCarsCallback callback) {
        if (center == null) {
            callback.onQueryCarsFail("777");
            return;
        }
        double lat = center.latitude;
        double lon = center.longitude;
        int maxCount = 10;
        CarParkingQuery query = new CarParkingQuery(lat, lon, maxCount, new ResponseCallback<CarParkingResult>() {

            @Override
            public void onResponse(ApiRequest apiRequest, CarParkingResult result, ApiError error) {
                Logger.log("getParkingcars ResultInfo :" + error.getResultCode());

                if (error.getResultCode().equals(ResultCode.SUCCESS)) {
                    if(result.getResult().equals("0")) {
                        callback.onQueryCarsSuccess(result.getCars());
                    }else {
                        callback.onQueryCarsFail("666");

                    }
                } else {
                    callback.onQueryCarsFail("666");
                }
            }

        });

        RequestDispatcher.submit(query);
    }


    public void setCarInfo(CarInfo carInfo) {
        this.carInfo = carInfo;
    }

    /**
     * queryOrderInfo replaces this value when the order status is "6", and a successful checkOut()
     * replaces it too.
     */
    public void setCheckOutInfo(OrderCheckOutInfo checkOutInfo) {
        this.checkOutInfo = checkOutInfo;
    }

    /**
     * Only one listener is held; a second setListener silently replaces the first, and
     * clearListener drops it.
     */
    public void setListener(CarControlListener listener) {
        this.listener = listener;
    }


    public void setShareCashTitle(String shareCashTitle) {
        this.shareCashTitle = shareCashTitle;
    }

    /**
     * With no phone number in AppPrefs nothing is sent and the callback is never called. callback
     * may be null; results still update the cached fields and AppPrefs.
     */
    public void queryOrderInfo(final QueryReserveCallback callback) {
        Logger.logError("UCar", "queryOrderInfo start!");
        if (!TextUtils.isEmpty(AppPrefs.getInstance().getPhoneNumber())) {
            UserOrderStatusQuery query = new UserOrderStatusQuery(new ResponseCallback<UserOrderStatusResult>() {

                @Override
                public void onResponse(ApiRequest apiRequest, UserOrderStatusResult result, ApiError error) {
                    if (error.getResultCode() == ResultCode.SUCCESS) {
                        String resultInfo = result.getResult();
                        if (!TextUtils.isEmpty(resultInfo) && resultInfo.equals("0")) {
                            AppPrefs.getInstance().setOrderId(result.getOrderId());
                            CarInfo car = result.getCar();
                            // The car id is kept only when a car is returned, but carInfo is
                            // overwritten even with null.
                            if(car!=null) {
                                AppPrefs.getInstance().setCarId(car.getCarId());
                            }
                            carInfo = car;
                            String status = result.getOrderStatus();
                            // This runs after the response's car id is stored, so status "3"
                            // leaves -1 in AppPrefs even when a car came back.
                            if (status.equals("3")) {
                                AppPrefs.getInstance().setCarId(-1);
                            }

                            // For any other status checkOutInfo keeps its earlier value.
                            if (status.equals("6")) {
                                checkOutInfo = result.getCheckOutInfo();
                            }
                            // countdown is updated before the callback so getCountdown matches
                            // the value passed to it.
                            countdown = result.getCountdown();
                            // An order found by the poll sets the order type and charge notice
                            // as a reservation made here does.
                            orderType = result.getOrderType();
                            autoChargingCountdown = result.getAutoChargingCountdown();
                            autoChargingNotice = result.getAutoChargingNotice();
                            if (callback != null) {
                                callback.onQuerySuccess(car, status, countdown);
                            }
                            Logger.logError("UCar", "QueryReserveCarInfoSuccess");
                        } else {
                            if (callback != null) {
                                callback.onQueryFail(resultInfo);
                            }
                            Logger.logError("UCar", "QueryReserveCarInfoFail : " + resultInfo);
                        }
                    } else {
                        if (callback != null) {
                            // A failed request reports "666" to the callback; the ApiError message
                            // goes only to the log.
                            callback.onQueryFail("666");
                        }
                        Logger.logError("UCar", "QueryReserveCarInfoFail : " + error.getMessage());
                    }
                }
            });
            RequestDispatcher.submit(query);
        }
    }

    /**
     * callback must be non-null. A successful list is also cached in returnAreas before the
     * callback; failures leave the cached list unchanged.
     */
    public void queryReturnAreas(final QueryReturnAreaCallback callback) {
        Logger.log("queryReturnAreas start !!");
        ReturnAreasQuery query = new ReturnAreasQuery(new ResponseCallback<ReturnAreasResult>() {

            @Override
            public void onResponse(ApiRequest apiRequest, ReturnAreasResult result, ApiError error) {
                if (ResultCode.SUCCESS.equals(error.getResultCode())) {
                    String resultInfo = result.getResult();
                    if (resultInfo.equals("0")) {
                        returnAreas = result.getReturnAreas();
                        callback.onQueryReturnAreaSuccess(returnAreas);
                    } else {
                        callback.onQueryReturnAreaFail(resultInfo);
                    }
                } else {
                    callback.onQueryReturnAreaFail("666");
                }
            }
        });
        RequestDispatcher.submit(query);
    }

    public void setReserveCallback(ReserveCarCallback reserveCallback) {
        this.reserveCallback = reserveCallback;
    }

    public void setShareCashContent(String shareCashContent) {
        this.shareCashContent = shareCashContent;
    }

    public void setShareCashUrl(String shareCashUrl) {
        this.shareCashUrl = shareCashUrl;
    }

    public void setQuestionnaireUrl(String questionnaireUrl) {
        this.questionnaireUrl = questionnaireUrl;
    }

    /**
     * callback must be non-null. An empty order number fails at once with "param error"; a failed
     * request gives "net error" rather than the "666" used by the other queries.
     */
    public void queryCarInfo(String orderNo, final OrderInfoCallback callback) {
        if (TextUtils.isEmpty(orderNo)) {
            callback.onQueryInfoFail("param error");
            return;
        }
        final OrderInfoRequest request = new OrderInfoRequest(orderNo, new ResponseCallback<OrderInfoResult>() {

            @Override
            public void onResponse(ApiRequest apiRequest, OrderInfoResult result, ApiError error) {
                if (error.getResultCode().equals(ResultCode.SUCCESS)) {
                    String resultInfo = result.getResult();
                    if (resultInfo.equals("0")) {
                        OrderDetail info = result.getOrderDetail();
                        // Share fields are copied before the callback so getters called from
                        // onQueryInfoSuccess already return this order's values.
                        setShareCashTitle(info.getShareCashTitle());
                        setShareCashContent(info.getShareCashContent());
                        setShareCashUrl(info.getShareCashUrl());
                        setQuestionnaireUrl(info.getQuestionnaireUrl());
                        callback.onQueryInfoSuccess(info);
                    } else {
                        callback.onQueryInfoFail(resultInfo);
                    }
                }else {
                    callback.onQueryInfoFail("net error");
                }
            }
        });
        RequestDispatcher.submit(request);
    }

    /**
     * After this, listener events are dropped until setListener is called again; requests already
     * submitted still complete and update cached state.
     */
    public void clearListener() {
        this.listener = null;
    }

    /**
     * Reported through the remote-control callbacks with "UnlockDoor" as the command. It needs a
     * positive car id and a stored phone number. On success the server order id and the car id go
     * to AppPrefs.
     */
    public void rentCar(final int carId) {
        String phone = AppPrefs.getInstance().getPhoneNumber();
        if (carId > 0 && !TextUtils.isEmpty(phone)) {
            RentCarRequest request = new RentCarRequest(carId, phone, new ResponseCallback<RentCarResult>() {

                @Override
                public void onResponse(ApiRequest apiRequest, RentCarResult result, ApiError error) {
                    if (error.getResultCode() == ResultCode.SUCCESS) {
                        String resultInfo = result.getResult();
                        if (resultInfo.equals("0")) {
                            AppPrefs.getInstance().setOrderId(result.getOrderId());
                            AppPrefs.getInstance().setCarId(carId);
                            // The ids are stored before notifying so a listener can go straight on
                            // to remoteControl or startCostPolling, which read them from AppPrefs.
                            notifyRemoteControlSuccess("UnlockDoor");
                        } else {
                            notifyRemoteControlFail("UnlockDoor", resultInfo);
                        }
                    } else {
                        notifyRemoteControlFail("UnlockDoor", "net error");
                    }
                }
            });
            RequestDispatcher.submit(request);
        } else {
            // A non-positive car id or missing phone number is reported synchronously, from inside
            // rentCar, with "param error".
            notifyRemoteControlFail("UnlockDoor", "param error");
        }
    }

    public void clearReserveCallback() {
        this.reserveCallback = null;
    }

    /**
     * Takes the car id directly and sends an empty order id, so no stored order is needed here,
     * unlike remoteControl. A non-positive id fails at once, with a text holding the id as the
     * error code.
     */
    public void whistle(int carId) {
        if (carId > 0) {
            RemoteControlRequest request = new RemoteControlRequest("Whistle", carId, "", new ResponseCallback<RemoteControlResult>() {

                @Override
                public void onResponse(ApiRequest apiRequest, RemoteControlResult result, ApiError error) {
                    if (error.getResultCode() == ResultCode.SUCCESS) {
                        String resultInfo = result.getResult();
                        if (resultInfo.equals("0")) {
                            notifyRemoteControlSuccess("Whistle");
                        } else {
                            notifyRemoteControlFail("Whistle", resultInfo);
                        }
                    } else {
                        notifyRemoteControlFail("Whistle", error.getMessage());
                    }
                }
            });
            RequestDispatcher.submit(request);
        } else {
            notifyRemoteControlFail("Whistle", " error  carId = " + carId);
        }
    }

    public CarInfo getCarInfo() {
        return carInfo;
    }

    /**
     * Last value stored by reserveCar or queryOrderInfo; 0 until one of them has stored one.
     */
    public long getCountdown() {
        return countdown;
    }

    /**
     * Uses the car id and order id stored in AppPrefs.
     */
    public void remoteControl(final String command) {
        String orderId = AppPrefs.getInstance().getOrderId();
        // After cancelReserveCar or an order status of "3" the stored car id is -1, so every
        // command, Whistle included, fails here until a new car id is stored.
        int carId = AppPrefs.getInstance().getCarId();
        // Whistle may be sent without an active order
        if (carId > 0 && (!TextUtils.isEmpty(orderId) || command.equals("Whistle"))) {
            RemoteControlRequest request = new RemoteControlRequest(command, carId, orderId, new ResponseCallback<RemoteControlResult>() {

                @Override
                public void onResponse(ApiRequest apiRequest, RemoteControlResult result, ApiError error) {
                    if (error.getResultCode() == ResultCode.SUCCESS) {
                        String resultInfo = result.getResult();
                        if (resultInfo.equals("0")) {
                            // Since pollInterval is read only when polling is scheduled,
                            // startCostPolling has to run after UnlockDoor succeeds for the
                            // server's interval to apply; a value of 0 or less keeps the current
                            // one.
                            if (command.equals("UnlockDoor")) {
                                // the server may supply the cost polling interval in seconds
                                int interval = result.getPollInterval();
                                if (interval > 0) {
                                    pollInterval = interval;
                                }
                            }
                            notifyRemoteControlSuccess(command);
                        } else {
                            notifyRemoteControlFail(command, resultInfo);
                        }
                    } else {
                        notifyRemoteControlFail(command, error.getMessage());
                    }
                }
            });
            RequestDispatcher.submit(request);
        } else {
            // The rejected ids are placed in the error-code argument, so the listener gets this
            // text instead of a code.
            notifyRemoteControlFail(command, " error : orderId = " + orderId + " carId = " + carId);
        }
    }

    public long getAutoChargingCountdown() {
        return autoChargingCountdown;
    }

    public String getAutoChargingNotice() {
        return autoChargingNotice;
    }

    public int getOrderType() {
        return orderType;
    }

    public String getShareCashTitle() {
        return shareCashTitle;
    }

    public String getShareCashContent() {
        return shareCashContent;
    }

    public String getShareCashUrl() {
        return shareCashUrl;
    }

    public String getQuestionnaireUrl() {
        return questionnaireUrl;
    }

    /**
     * An empty stored order id fails at once with "777". On success only the car id is reset; the
     * order id stays in AppPrefs.
     */
    public void cancelReserveCar() {
        final String orderId = AppPrefs.getInstance().getOrderId();
        if (!TextUtils.isEmpty(orderId)) {
            Logger.logError("UCar", "cancelReserveCar start orderId = " + orderId);
            CancelBookingRequest request = new CancelBookingRequest(orderId, new ResponseCallback<CancelBookingResult>() {

                @Override
                public void onResponse(ApiRequest apiRequest, CancelBookingResult result, ApiError error) {
                    if (error.getResultCode() == ResultCode.SUCCESS) {
                        String resultInfo = result.getResult();
                        if (resultInfo.equals("0")) {
                            int status = result.getCancelStatus();
                            if (status == 0) {
                                notifyCancelReserveSuccess(result.getSurveyPageUrl());
                                // The car id is reset after the listener is notified, so during
                                // cancelReserveCarSuccess AppPrefs still holds the cancelled
                                // car.
                                AppPrefs.getInstance().setCarId(-1);
                            } else {
                                // A non-zero cancel status is passed as text, so status 2 reaches
                                // the listener as "2".
                                notifyCancelReserveFail("" + status, "");
                            }
                        } else {
                            notifyCancelReserveFail(resultInfo, resultInfo);
                        }
                    } else {
                        notifyCancelReserveFail("666", "lian wang cuo wu" + error.getMessage());
                    }
                }
            });
            RequestDispatcher.submit(request);
        } else {
            notifyCancelReserveFail("777", "order id wrong :" + orderId);
        }
    }

    /**
     * With no stored order id nothing is sent and the listener hears nothing, unlike
     * cancelReserveCar. Share fields and checkOutInfo are updated before notifyCheckOutSuccess so
     * the listener can read them.
     */
    public void checkOut() {
        final String orderId = AppPrefs.getInstance().getOrderId();
        if (!TextUtils.isEmpty(orderId)) {
            CheckoutRequest request = new CheckoutRequest(orderId, new ResponseCallback<CheckoutResult>() {

                @Override
                public void onResponse(ApiRequest apiRequest, CheckoutResult info, ApiError error) {
                    if (error.getResultCode() == ResultCode.SUCCESS) {
                        String resultInfo = info.getResult();
                        if (resultInfo.equals("0")) {
                            setShareCashTitle(info.getShareCashTitle());
                            setShareCashContent(info.getShareCashContent());
                            setShareCashUrl(info.getShareCashUrl());
                            setQuestionnaireUrl(info.getQuestionnaireUrl());
                            checkOutInfo = info.getCheckOutInfo();
                            notifyCheckOutSuccess(info.getOrderPay());
                        } else {
                            notifyCheckOutFail(resultInfo, " checkout not support");
                        }
                    } else {
                        notifyCheckOutFail("666", "net error");
                    }

                }
            });
            RequestDispatcher.submit(request);
        }
    }

    /**
     * Check-out from CheckOutActivity, which hears the result through its own listener. The
     * position is not part of the request.
     */
    public void checkOut(double lng, double lat, final CheckOutListener listener) {
        // Results go to the listener passed in, which must be non-null, not to the manager's
        // listener. Success refreshes only the questionnaire URL; share fields and checkOutInfo
        // are left as they were.
        RequestDispatcher.submit(new CheckoutRequest(AppPrefs.getInstance().getOrderId(), new ResponseCallback<CheckoutResult>() {
            @Override
            public void onResponse(ApiRequest apiRequest, CheckoutResult info, ApiError error) {
                if (error.getResultCode() != ResultCode.SUCCESS) {
                    listener.onCheckOutFail("666");
                } else if (info.getResult().equals("0")) {
                    setQuestionnaireUrl(info.getQuestionnaireUrl());
                    listener.onCheckOutSuccess(info.getOrderPay());
                } else {
                    listener.onCheckOutFail(info.getResult());
                }
            }
        }));
    }

    /**
     * Returns true once polling is scheduled and false, with polling stopped, when no order id is
     * stored.
     */
    public boolean startCostPolling() {
        // Stopping first keeps at most one timer polling, so calling this again restarts the polls
        // rather than doubling them.
        stopCostPolling();
        // The order id is captured once; if it changes later, polling keeps asking about the old
        // order until restarted.
        final String orderId = AppPrefs.getInstance().getOrderId();
        if (!TextUtils.isEmpty(orderId)) {
            TimerTask task = new TimerTask() {
                @Override
                public void run() {


                    // The task runs on the Timer's own thread and only submits a request; the
                    // response is handled by the callback below.
                    RealTimeCostRequest request = new RealTimeCostRequest(orderId, new ResponseCallback<RealTimeCostResult>() {

                        @Override
                        public void onResponse(ApiRequest apiRequest, RealTimeCostResult result, ApiError error) {
                            if (error.getResultCode() == ResultCode.SUCCESS) {
                                String resultInfo = result.getResult();
                                if (resultInfo.equals("0")) {
                                    CostInfo costInfo = result.getCostInfo();
                                    LocationInfo info = result.getLocationInfo();
                                    if (info != null) {
                                        location = info;
                                    }
                                    notifyCostPriceChange(costInfo);
                                } else {
                                    // Server and request failures are only logged; the listener
                                    // hears nothing and the timer keeps polling.
                                    Logger.logError("UCar", "query cost info server error :" + resultInfo);
                                }
                            } else {
                                Logger.logError("UCar", "query cost info net error :" + error.getMessage());
                            }
                        }
                    });

                    RequestDispatcher.submit(request);
                }
            };
            if (pollTimer == null) {
                pollTimer = new Timer();
            }
            // The first poll starts at once, then repeats every pollInterval seconds with fixed
            // delay; the default 60 gives a period of 60000 ms.
            pollTimer.schedule(task, 0, pollInterval * 1000);
            return true;
        }
        return false;
    }

    /**
     * Does nothing when no timer exists. cancel drops any scheduled poll, but a reply already on
     * its way can still reach the listener.
     */
    public void stopCostPolling(){
        if(pollTimer!=null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    /**
     * Null until queryOrderInfo sees status "6", a successful checkOut() or a call to
     * setCheckOutInfo.
     */
    public OrderCheckOutInfo getCheckOutInfo() {
        return checkOutInfo;
    }
}
