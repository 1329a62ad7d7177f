/*
 * Starts a rental for a car id and a phone number given by the caller, then copies the reply's
 * status and orderId into a RentCarResult.
 */
package com.belleto.youcab.request;

import com.belleto.youcab.AppPrefs;
import com.belleto.youcab.net.http.ResponseCallback;
import com.belleto.youcab.api.model.RentCarResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RentCarRequest extends BaseRequest<RentCarResult> {
    private int carId;
    private String phoneNum;

    /**
     * Unlike CarBookingRequest, which reads the phone number from AppPrefs, this request takes it
     * as a constructor argument.
     */
    public RentCarRequest(int carId, String phoneNum, ResponseCallback<RentCarResult> responseCallback) {
        super(responseCallback);
        this.carId = carId;
        this.phoneNum = phoneNum;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        RentCarResult rentCarResult = new RentCarResult();
        String status = optString(json, "status", "");
        // The orderId is read whatever the status and defaults to an empty string, so any reply
        // lacking one yields an empty id.
        String orderId = optString(json, "orderId", "");
        rentCarResult.setStatus(status);
        rentCarResult.setOrderId(orderId);
        this.result = rentCarResult;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", AppPrefs.getInstance().getToken());
        return headers;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "/rentCar";
    }

    @Override
    protected JSONObject buildRequestBody() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("phoneNum", phoneNum);
        json.put("carId", carId);
        return json;
    }
}
