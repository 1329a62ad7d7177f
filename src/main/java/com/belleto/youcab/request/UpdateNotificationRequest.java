/*
 * Asks the server for a notification for a phone number. On status "0", it copies the notice id,
 * type, prompt text and download URL into a NotificationResult.
 */
package com.belleto.youcab.request;

import com.belleto.youcab.net.http.ResponseCallback;
import com.belleto.youcab.api.model.NotificationResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class declares no getHeaders override, so its headers are whatever BaseRequest provides,
 * unlike the sibling requests that add the stored token.
 */
public class UpdateNotificationRequest extends BaseRequest<NotificationResult> {
    private String phoneNum;

    public UpdateNotificationRequest(String phoneNum, ResponseCallback<NotificationResult> responseCallback) {
        super(responseCallback);
        this.phoneNum = phoneNum;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        NotificationResult result = new NotificationResult();

        String status = optString(json, "status", "");
        result.setStatus(status);

        // On any other status, the notice fields stay unset.
        if (status.equals("0")) {
            result.setNoticeId(optInt(json, "noticeId", -1));
            result.setNoticeType(optInt(json, "noticeType", -1));
            result.setPrompt(optString(json, "prompt", ""));
            result.setDownloadUrl(optString(json, "downloadUrl", ""));
        }
        this.result = result;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "/updateNotification";
    }

    @Override
    protected JSONObject buildRequestBody() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("phoneNum", phoneNum);
        return jsonObject;
    }
}
