/*
 * Books a car by id for the phone number stored in AppPrefs, sending both in the body with the
 * stored token as Authorization. The reply becomes a CarBookingResult. Its booking details are
 * filled only when the status string is "0" and a carBook object is present; otherwise the result
 * carries just the status.
 */
package com.belleto.youcab.request;

import com.belleto.youcab.AppPrefs;
import com.belleto.youcab.net.http.ResponseCallback;
import com.belleto.youcab.api.model.CarBookingInfo;
import com.belleto.youcab.api.model.CarBookingResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CarBookingRequest extends BaseRequest<CarBookingResult> {
    private int carId;

    public CarBookingRequest(int carId, ResponseCallback<CarBookingResult> responseCallback) {
        super(responseCallback);
        this.carId = carId;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        CarBookingResult result = new CarBookingResult();

        String status = optString(json, "status", "");
        result.setStatus(status);

        // Status defaults to an empty string, so a reply without one skips the booking block and
        // leaves the CarBookingInfo unset.
        if (status.equals("0")) {
            JSONObject jsonCarBook = optJsonObject(json, "carBook", null);
            if (jsonCarBook != null) {
                CarBookingInfo carBookingInfo = new CarBookingInfo();
                carBookingInfo.setBookStatus(optInt(jsonCarBook, "bookStatus", -1));
                carBookingInfo.setOrderId(optString(jsonCarBook, "orderId", ""));
                // When the keys are absent, countdown defaults to 900000 and autoChargingCountdown
                // to 1000 * 60L, which is 60000. The L suffix keeps the product a long.
                carBookingInfo.setCountdown(optLong(jsonCarBook, "countdown", 900000L));
                carBookingInfo.setOrderType(optInt(jsonCarBook, "orderType", -1));
                carBookingInfo.setAutoChargingCountdown(optLong(jsonCarBook, "autoChargingCountdown", 1000 * 60L));
                carBookingInfo.setAutoChargingNotice(optString(jsonCarBook, "autoChargingNotice", ""));
                result.setCarBookingInfo(carBookingInfo);
            }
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
        return super.getUrl() + "/carBooking";
    }

    @Override
    protected JSONObject buildRequestBody() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("carId", carId);
        // The phone number is read from AppPrefs when the body is built, not when the request is
        // constructed, so it reflects whatever is stored at that moment.
        json.put("phoneNum", AppPrefs.getInstance().getPhoneNumber());
        return json;
    }
}
