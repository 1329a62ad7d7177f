/*
 * Queries the state of one car by id and turns the reply into a CarScanResult. The result holds
 * the status plus, independently, a CarInfo and a UserInfo. Each of the two objects is built only
 * when its key is present, and neither depends on the status value, so a reply can carry either,
 * both or none.
 */
package com.belleto.youcab.request;

import com.belleto.youcab.AppPrefs;
import com.belleto.youcab.net.http.ResponseCallback;
import com.belleto.youcab.api.model.CarInfo;
import com.belleto.youcab.api.model.CarScanResult;
import com.belleto.youcab.api.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryCarStatusRequest extends BaseRequest<CarScanResult> {
    private int carId;

    public QueryCarStatusRequest(int carId, ResponseCallback<CarScanResult> responseCallback) {
        super(responseCallback);
        this.carId = carId;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        CarScanResult result = new CarScanResult();

        JSONObject carInfoObj = optJsonObject(json, "carInfo", null);
        JSONObject userInfoObj = optJsonObject(json, "userInfo", null);

        // Status defaults to "-1" and is recorded whatever the rest of the reply contains.
        result.setStatus(optString(json, "status", "-1"));

        if (carInfoObj != null) {
            CarInfo carInfo = new CarInfo();
            carInfo.setBrand(optString(carInfoObj, "brand", ""));
            carInfo.setCarId(optInt(carInfoObj, "carId", -1));
            // Several reply keys map to differently named setters: kmPrice to setPerKm, mileage to
            // setXkm and timePrice to setPerMin. All three are kept as strings rather than
            // numbers.
            carInfo.setPerKm(optString(carInfoObj, "kmPrice", ""));
            carInfo.setXkm(optString(carInfoObj, "mileage", ""));
            carInfo.setModel(optString(carInfoObj, "model", ""));
            carInfo.setPicture(optString(carInfoObj, "picture", ""));
            carInfo.setPlateNumber(optString(carInfoObj, "plateNumber", ""));
            carInfo.setSeatNumber(optString(carInfoObj, "seatNumber", ""));
            // The car's status is an integer that defaults to -1 when the key is missing.
            carInfo.setStatus(optInt(carInfoObj, "status", -1));
            carInfo.setPerMin(optString(carInfoObj, "timePrice", ""));
            result.setCarInfo(carInfo);
        }

        if (userInfoObj != null) {
            UserInfo userInfo = new UserInfo();
            // Balance and deposit default to 0.0f, so a missing amount cannot be told apart from a
            // real zero. This differs from the -1 defaults of the other numeric fields.
            userInfo.setBalance(optFloat(userInfoObj, "balance", 0.0f));
            userInfo.setDeposit(optFloat(userInfoObj, "deposit", 0.0f));
            userInfo.setDepositStatus(optInt(userInfoObj, "depositStatus", -1));
            userInfo.setIdentityCardId(optString(userInfoObj, "identityCardId", ""));
            userInfo.setOpenId(optString(userInfoObj, "openId", ""));
            userInfo.setPhoneNumber(optString(userInfoObj, "phoneNumber", ""));
            userInfo.setRegisterTime(optLong(userInfoObj, "registerTime", -1L));
            // The user object's status key feeds setUserStatus, separate from both the car's
            // status and the reply's top-level status.
            userInfo.setUserStatus(optInt(userInfoObj, "status", -1));
            userInfo.setTransactionId(optString(userInfoObj, "transactionId", ""));
            userInfo.setUserId(optInt(userInfoObj, "userId", -1));
            userInfo.setUserName(optString(userInfoObj, "userName", ""));
            result.setUserInfo(userInfo);
        }

        this.result = result;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", AppPrefs.getInstance().getToken());
        return headers;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "/queryCarStatus";
    }

    @Override
    protected JSONObject buildRequestBody() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("carId", carId);
        return json;
    }
}
