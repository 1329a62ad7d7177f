/*
 * Fetches the state of the user's current booking and car. The body carries the phone number from
 * AppPrefs, and the header carries the token. On status "0", parseResponse reads the userBookCar
 * object and writes its status fields onto the UserOrderStatusResult. It saves a refresh interval
 * into AppPrefs chosen by order source, builds an OrderCheckOutInfo when isBook is "6", and copies
 * carParkingInfo into a CarInfo. Unlike PayOrderQuery, the checkout info goes on the result and
 * not into CarControlManager.
 */
package com.belleto.youcab.request;

import com.belleto.youcab.AppPrefs;
import com.belleto.youcab.api.model.CarInfo;
import com.belleto.youcab.api.model.OrderCheckOutInfo;
import com.belleto.youcab.api.model.UserOrderStatusResult;
import com.belleto.youcab.net.http.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserOrderStatusQuery extends BaseRequest<UserOrderStatusResult> {

    public UserOrderStatusQuery(ResponseCallback<UserOrderStatusResult> callback) {
        super(callback);
    }

    @Override
    protected void parseResponse(JSONObject json) {
        UserOrderStatusResult userOrderStatusResult = new UserOrderStatusResult();
        String status = optString(json, "status", "");
        userOrderStatusResult.setStatus(status);
        if (status.equals("0")) {
            JSONObject userBookCar = optJsonObject(json, "userBookCar", null);
            // A missing userBookCar leaves every field but status as the result's defaults.
            if (userBookCar != null) {
                userOrderStatusResult.setBookTime(optString(userBookCar, "bookTime", ""));
                userOrderStatusResult.setCountdown(optLong(userBookCar, "countdown", -1));
                String isBook = optString(userBookCar, "isBook", "-1");
                userOrderStatusResult.setIsBook(isBook);
                // The orderId is read once and used for both the checkout info and the result.
                String orderId = optString(userBookCar, "orderId", "");
                int orderSource = optInt(userBookCar, "orderSource", -1);
                userOrderStatusResult.setOrderSource(orderSource);
                // The interval is multiplied by 1000 as a long, so a flushFrequency of 3 stores
                // 3000 and a missing one stores 1000. Source 1 sets the price interval, source 2
                // sets the progress interval, and any other source stores neither.
                int frequency = optInt(userBookCar, "flushFrequency", 1);
                if(orderSource==1){
                    AppPrefs.getInstance().setPriceFlushFrequency(frequency*1000L);
                }else if(orderSource==2){
                    AppPrefs.getInstance().setProgressFlushFrequency(frequency*1000L);
                }
                userOrderStatusResult.setOrderType(optInt(userBookCar, "orderType", -1));
                userOrderStatusResult.setAutoChargingCountdown(optLong(userBookCar, "autoChargingCountdown", 0));
                userOrderStatusResult.setAutoChargingNotice(optString(userBookCar, "autoChargingNotice", ""));
                // Only isBook "6" produces checkout info. Its payType is set to -1 because this
                // reply carries none, and absent figures become 0.
                if(isBook.equals("6")){
                    OrderCheckOutInfo checkOutInfo = new OrderCheckOutInfo();
                    checkOutInfo.setOrderId(orderId);
                    checkOutInfo.setPayType(-1);
                    checkOutInfo.setMileage(optInt(userBookCar, "mileage", 0));
                    checkOutInfo.setFee(optFloat(userBookCar, "fee", 0));
                    checkOutInfo.setCostTime(optLong(userBookCar, "costTime", 0));
                    checkOutInfo.setPerKm(optFloat(userBookCar, "perkm", 0));
                    checkOutInfo.setPerMin(optFloat(userBookCar, "permin", 0));
                    userOrderStatusResult.setOrderCheckOutInfo(checkOutInfo);
                }
                userOrderStatusResult.setOrderId(orderId);

                // This uses the same mapping as CarParkingQuery.parseCarParking, except that
                // missing lat and lng become -1 and missing prices become "0.0" rather than
                // "-1.0".
                JSONObject carParkingInfo = optJsonObject(userBookCar, "carParkingInfo", null);
                if (carParkingInfo != null) {
                    CarInfo carInfo = new CarInfo();
                    carInfo.setAddress(optString(carParkingInfo, "address", ""));
                    carInfo.setBrand(optString(carParkingInfo, "brand", ""));
                    carInfo.setCarId(optInt(carParkingInfo, "carId", -1));
                    carInfo.setDistance(optString(carParkingInfo, "distance", ""));
                    carInfo.setLng(optDouble(carParkingInfo, "lng", -1));
                    carInfo.setLat(optDouble(carParkingInfo, "lat", -1));
                    carInfo.setModel(optString(carParkingInfo, "model", ""));
                    carInfo.setPicture(optString(carParkingInfo, "picture", ""));
                    carInfo.setPlateNumber(optString(carParkingInfo, "plateNumber", ""));
                    carInfo.setSeatNumber(optString(carParkingInfo, "seatNumber", ""));
                    carInfo.setSn(optString(carParkingInfo, "sn", ""));
                    carInfo.setXkm(optString(carParkingInfo, "xkm", ""));
                    carInfo.setPerKm("" + optDouble(carParkingInfo, "perkm", 0));
                    carInfo.setPerMin("" + optDouble(carParkingInfo, "permin", 0));
                    userOrderStatusResult.setCarParkingInfo(carInfo);
                }
            }
        }
        result = userOrderStatusResult;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> header = new HashMap<>();
        header.put("Authorization", AppPrefs.getInstance().getToken());
        return header;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "/userOrderStatus";
    }

    @Override
    protected JSONObject buildRequestBody() throws JSONException {
        JSONObject json = new JSONObject();
        // The stored phone number is the only body field.
        json.put("phoneNum", AppPrefs.getInstance().getPhoneNumber());
        return json;
    }

}
