/*
 * Asks the server to refund the deposit with an empty JSON body, so only BaseRequest's common
 * fields are sent, and authorizes with the stored token.
 */
package com.belleto.youcab.request;

import com.belleto.youcab.AppPrefs;
import com.belleto.youcab.api.model.RefundResponse;
import com.belleto.youcab.net.http.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RefundDepositRequest extends BaseRequest<RefundResponse> {
    @Override
    protected JSONObject buildRequestBody() {
        return new JSONObject();
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "/refundDeposit";
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();

        headers.put("Authorization", AppPrefs.getInstance().getToken());

        return headers;
    }

    @Override
    protected void parseResponse(JSONObject root) {
        RefundResponse response = new RefundResponse();

        // A missing status becomes "-1", and a missing result page URL becomes an empty string.
        response.setStatus(optString(root, "status", "-1"));

        response.setRefundResultPageUrl(optString(root, "refundResultPageUrl", ""));

        this.result = response;
    }

    public RefundDepositRequest(ResponseCallback<RefundResponse> callback) {
        super(callback);
    }
}
