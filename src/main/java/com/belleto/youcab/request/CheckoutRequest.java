/*
 * Checks out an order by id and turns the reply into a CheckoutResult. The result holds the
 * status, the paid flag, an OrderCheckOutInfo with time, fee, rates and mileage, and the share and
 * questionnaire texts. Nothing here depends on status: every field is read on every reply, with
 * zero or empty defaults.
 */
package com.belleto.youcab.request;

import com.belleto.youcab.AppPrefs;
import com.belleto.youcab.net.http.ResponseCallback;
import com.belleto.youcab.api.model.CheckoutResult;
import com.belleto.youcab.api.model.OrderCheckOutInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutRequest extends BaseRequest<CheckoutResult> {
    private String orderId;

    public CheckoutRequest(String orderId, ResponseCallback<CheckoutResult> responseCallback) {
        super(responseCallback);
        this.orderId = orderId;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        String status = optString(json, "status", "");
        CheckoutResult result = new CheckoutResult();
        result.setStatus(status);

        String paid = optString(json, "paid", "-1");
        result.setPaid(paid);

        OrderCheckOutInfo checkOutInfo = new OrderCheckOutInfo();
        // A paid value of "0" forces payType to 2 and ignores any payType in the reply. Any other
        // value, including the "-1" default when paid is missing, reads payType with -1 as the
        // fallback.
        if (paid.equals("0")) {
            checkOutInfo.setPayType(2);
        }else {
            checkOutInfo.setPayType(optInt(json, "payType", -1));
        }

        checkOutInfo.setCostTime(optLong(json, "costTime", 0L));
        checkOutInfo.setFee(optFloat(json, "fee", 0.0f));
        checkOutInfo.setPerKm(optFloat(json, "perkm", 0.0f));
        checkOutInfo.setPerMin(optFloat(json, "permin", 0.0f));
        // The orderId comes from this request's own field, not from the reply.
        checkOutInfo.setOrderId(orderId);
        checkOutInfo.setMileage(optInt(json, "mileage", 0));

        result.setCheckOutInfo(checkOutInfo);
        result.setShareCashTitle(optString(json, "shareCashTitle", ""));
        result.setShareCashContent(optString(json, "shareCashContent", ""));
        result.setShareCashUrl(optString(json, "shareCashUrl", ""));
        // The reply key here is questionnaireURL with upper-case URL, while the rate keys perkm
        // and permin are all lower-case.
        result.setQuestionnaireUrl(optString(json, "questionnaireURL", ""));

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
        return super.getUrl() + "/checkout";
    }

    @Override
    protected JSONObject buildRequestBody() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("orderId", orderId);
        return json;
    }
}
