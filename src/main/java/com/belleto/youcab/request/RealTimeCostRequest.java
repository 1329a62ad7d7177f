/*
 * Polls the running cost of an order by id. On status "0", the reply's flat fields are split into
 * a CostInfo holding price, rates, distance and time, and a LocationInfo holding latitude and
 * longitude. On any other status, neither object is attached.
 */
package com.belleto.youcab.request;

import com.belleto.youcab.AppPrefs;
import com.belleto.youcab.net.http.ResponseCallback;
import com.belleto.youcab.api.model.CostInfo;
import com.belleto.youcab.api.model.LocationInfo;
import com.belleto.youcab.api.model.RealTimeCostResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RealTimeCostRequest extends BaseRequest<RealTimeCostResult> {
    private String orderId;

    public RealTimeCostRequest(String orderId, ResponseCallback<RealTimeCostResult> responseCallback) {
        super(responseCallback);
        this.orderId = orderId;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        RealTimeCostResult result = new RealTimeCostResult();
        String status = optString(json, "status", "");
        result.setStatus(status);

        if (status.equals("0")) {
            CostInfo costInfo = new CostInfo();
            // All cost values are read from the top level of the reply, not from a nested object.
            // Numbers default to -1, so a missing value is distinguishable from zero.
            costInfo.setTotalPrice(optFloat(json, "totalPrice", -1.0f));
            costInfo.setPerKm(optFloat(json, "perkm", -1.0f));
            costInfo.setPerMin(optFloat(json, "permin", -1.0f));
            costInfo.setUseKm(optInt(json, "useKm", -1));
            costInfo.setUseTime(optLong(json, "useTime", -1L));
            // xkm stays a string and, unlike the other fields, defaults to "0".
            costInfo.setXkm(optString(json, "xkm", "0"));
            result.setCostInfo(costInfo);

            LocationInfo locationInfo = new LocationInfo();
            // Both coordinates default to -1.0 when their keys are absent.
            locationInfo.setLat(optDouble(json, "lat", -1.0));
            locationInfo.setLng(optDouble(json, "lng", -1.0));
            result.setLocationInfo(locationInfo);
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
        return super.getUrl() + "/realTimeCost";
    }

    @Override
    protected JSONObject buildRequestBody() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("orderId", orderId);
        return json;
    }
}
