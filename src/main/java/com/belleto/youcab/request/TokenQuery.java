/*
 * Exchanges a phone number and verification code for an access token, returning the status and
 * token in a TokenResult.
 */
package com.belleto.youcab.request;

import com.belleto.youcab.api.model.TokenResult;
import com.belleto.youcab.net.http.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenQuery extends BaseRequest<TokenResult> {

    private final String phoneNum;
    private final String verifyCode;

    public TokenQuery(String phoneNum, String verifyCode, ResponseCallback<TokenResult> callback) {
        super(callback);
        this.phoneNum = phoneNum;
        this.verifyCode = verifyCode;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        TokenResult ret = new TokenResult();
        // The status is read as an int here, not as text like the other queries, and a missing one
        // becomes -888. A missing token stays null.
        ret.setStatus(optInt(json, "status", -888));
        ret.setAccessToken(optString(json, "accessToken", null));
        result = ret;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "/getToken";
    }

    @Override
    protected JSONObject buildRequestBody() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("phoneNum", phoneNum);
        json.put("verifyCode", verifyCode);
        return json;
    }
}
