/*
 * Submits four document strings and a phone number, with the stored token as Authorization. It
 * reads back only an integer resultCode into an AuthSubmitResponse.
 */
package com.belleto.youcab.request;

import com.belleto.youcab.AppPrefs;
import com.belleto.youcab.net.http.ResponseCallback;
import com.belleto.youcab.api.model.AuthSubmitResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitCheckRequest extends BaseRequest<AuthSubmitResponse> {
    private String viceDrivingLicense;
    private String groupDrivingLicense;
    private String phoneNum;
    private String mainDrivingLicense;
    private String mainIdCardLicense;

    /**
     * The parameter order is vice, group, phone, main driving, then main ID card. Callers passing
     * strings by position must keep this order, since all five are Strings and a swap compiles
     * silently.
     */
    public SubmitCheckRequest(String viceDrivingLicense, String groupDrivingLicense,
                              String phoneNum, String mainDrivingLicense,
                              String mainIdCardLicense,
                              ResponseCallback<AuthSubmitResponse> responseCallback) {
        super(responseCallback);
        this.viceDrivingLicense = viceDrivingLicense;
        this.groupDrivingLicense = groupDrivingLicense;
        this.phoneNum = phoneNum;
        this.mainDrivingLicense = mainDrivingLicense;
        this.mainIdCardLicense = mainIdCardLicense;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        AuthSubmitResponse response = new AuthSubmitResponse();
        // This reply is judged by an integer resultCode, defaulting to -1, not by the string
        // status that the sibling requests read.
        response.setResultCode(optInt(json, "resultCode", -1));
        this.result = response;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", AppPrefs.getInstance().getToken());
        return headers;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "/submitCheck";
    }

    @Override
    protected JSONObject buildRequestBody() throws JSONException {
        JSONObject json = new JSONObject();
        // With org.json, putting a null value removes the key. Any field passed as null is
        // therefore left out of the body rather than sent as null.
        json.put("viceDrivingLicense", viceDrivingLicense);
        json.put("groupDrivingLicense", groupDrivingLicense);
        json.put("phoneNum", phoneNum);
        json.put("mainDrivingLicense", mainDrivingLicense);
        json.put("mainIdCardLicense", mainIdCardLicense);
        return json;
    }
}
