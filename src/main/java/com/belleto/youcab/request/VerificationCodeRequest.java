/*
 * Requests a verification code for a phone number. The body holds only phoneNum, and the reply is
 * handed to the inherited parseResult, whose value becomes the VerificationCodeResult.
 */
package com.belleto.youcab.request;

import com.belleto.youcab.net.http.ResponseCallback;
import com.belleto.youcab.api.model.VerificationCodeResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds no Authorization header of its own, because it overrides only the URL, the body and the
 * parser.
 */
public class VerificationCodeRequest extends BaseRequest<VerificationCodeResult> {
    private final String phoneNum;

    public VerificationCodeRequest(String phoneNum, ResponseCallback<VerificationCodeResult> responseCallback) {
        super(responseCallback);
        this.phoneNum = phoneNum;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        VerificationCodeResult result = new VerificationCodeResult();
        result.setResult(parseResult(json));
        this.result = result;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "/getVerificationCode";
    }

    @Override
    protected JSONObject buildRequestBody() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("phoneNum", phoneNum);
        return jsonObject;
    }
}
