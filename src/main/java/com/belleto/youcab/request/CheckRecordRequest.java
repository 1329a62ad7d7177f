/*
 * Fetches a check record by posting an empty body with the stored token as Authorization. The
 * reply's data object is unpacked into a CheckRecordInfo holding ids, status, phone number, submit
 * time and four document strings. The info is attached only when status is "0" and data exists;
 * otherwise the result holds the status alone.
 */
package com.belleto.youcab.request;

import com.belleto.youcab.AppPrefs;
import com.belleto.youcab.net.http.ResponseCallback;
import com.belleto.youcab.api.model.CheckRecordInfo;
import com.belleto.youcab.api.model.CheckRecordResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CheckRecordRequest extends BaseRequest<CheckRecordResult> {
    public CheckRecordRequest(ResponseCallback<CheckRecordResult> responseCallback) {
        super(responseCallback);
    }

    @Override
    protected void parseResponse(JSONObject json) {
        CheckRecordResult result = new CheckRecordResult();

        String status = optString(json, "status", "");
        result.setStatus(status);

        // A missing status defaults to an empty string, which fails this test and leaves the info
        // unset, the same as any non-"0" status.
        if (status.equals("0")) {
            JSONObject data = optJsonObject(json, "data", null);
            if (data != null) {
                CheckRecordInfo info = new CheckRecordInfo();
                // Numeric fields default to -1 and the four license strings to empty strings when
                // their keys are missing.
                info.setCheckId(optInt(data, "checkId", -1));
                info.setCheckStatus(optInt(data, "checkStatus", -1));
                info.setPhoneNumber(optString(data, "phoneNumber", ""));
                info.setSubmitTime(optLong(data, "submitTime", -1L));
                info.setMainDrivingLicense(optString(data, "mainDrivingLicense", ""));
                info.setViceDrivingLicense(optString(data, "viceDrivingLicense", ""));
                info.setMainIdCardLicense(optString(data, "mainIdCardLicense", ""));
                info.setGroupDrivingLicense(optString(data, "groupDrivingLicense", ""));
                result.setCheckRecordInfo(info);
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
        return super.getUrl() + "/getMyCheckRecord";
    }

    @Override
    protected JSONObject buildRequestBody() {
        // The body is an empty JSON object, so the only per-caller input sent is the Authorization
        // header.
        return new JSONObject();
    }
}
