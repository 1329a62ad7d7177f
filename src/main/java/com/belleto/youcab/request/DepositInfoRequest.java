/*
 * Reads a deposit amount by sending an empty body with the stored token as Authorization, then
 * copies the reply's status and deposit into a BalanceResponse.
 */
package com.belleto.youcab.request;

import com.belleto.youcab.AppPrefs;
import com.belleto.youcab.net.http.ResponseCallback;
import com.belleto.youcab.api.model.BalanceResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DepositInfoRequest extends BaseRequest<BalanceResponse> {
    public DepositInfoRequest(ResponseCallback<BalanceResponse> responseCallback) {
        super(responseCallback);
    }

    @Override
    protected void parseResponse(JSONObject json) {
        BalanceResponse balance = new BalanceResponse();
        balance.setStatus(optString(json, "status", ""));
        // Deposit is read whatever the status. It defaults to -1.0f when the key is absent, so -1
        // tells a missing value apart from a real zero deposit.
        balance.setDeposit(optFloat(json, "deposit", -1.0f));
        this.result = balance;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", AppPrefs.getInstance().getToken());
        return headers;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "/getDeposit";
    }

    @Override
    protected JSONObject buildRequestBody() {
        return new JSONObject();
    }
}
