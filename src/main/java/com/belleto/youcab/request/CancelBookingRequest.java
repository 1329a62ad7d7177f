/*
 * Asks the server to cancel the booking for one order. The body carries only the orderId, and the
 * Authorization header carries the token stored in AppPrefs. The reply is copied into a
 * CancelBookingResult, which is kept in the inherited result field.
 */
package com.belleto.youcab.request;

import com.belleto.youcab.AppPrefs;
import com.belleto.youcab.net.http.ResponseCallback;
import com.belleto.youcab.api.model.CancelBookingResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelBookingRequest extends BaseRequest<CancelBookingResult> {
    private String orderId;

    public CancelBookingRequest(String orderId, ResponseCallback<CancelBookingResult> responseCallback) {
        super(responseCallback);
        this.orderId = orderId;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        CancelBookingResult result = new CancelBookingResult();
        // Unlike most sibling requests, nothing here is gated on status, so all three fields are
        // always copied. A missing status or cancelStatus becomes -1, and a missing surveyPageUrl
        // becomes an empty string.
        String status = optString(json, "status", "-1");
        int cancelStatus = optInt(json, "cancelStatus", -1);

        result.setStatus(status);
        result.setCancelStatus(cancelStatus);
        result.setSurveyPageUrl(optString(json, "surveyPageUrl", ""));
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
        return super.getUrl() + "/cancelCarBooking";
    }

    @Override
    protected JSONObject buildRequestBody() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("orderId", orderId);
        return json;
    }
}
