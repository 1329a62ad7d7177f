/*
 * Fetches the user's profile by phone number, authorized by the stored token. When status is "0"
 * it fills a UserInfo and also writes name, deposit status, user status and balance into AppPrefs.
 * Otherwise the response carries an unfilled UserInfo.
 */
package com.belleto.youcab.request;

import com.belleto.youcab.AppPrefs;
import com.belleto.youcab.api.model.UserInfo;
import com.belleto.youcab.api.model.UserInfoResponse;
import com.belleto.youcab.net.http.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoRequest extends BaseRequest<UserInfoResponse> {

    private String phoneNumber;

    @Override
    protected JSONObject buildRequestBody() throws JSONException {
        JSONObject root = new JSONObject();
        root.put("phoneNum", phoneNumber);
        return root;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "/getUserInfo";
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();

        headers.put("Authorization", AppPrefs.getInstance().getToken());

        return headers;
    }

    @Override
    protected void parseResponse(JSONObject root) {
        UserInfoResponse response = new UserInfoResponse();

        String status = optString(root, "status", "");
        response.setStatus(status);

        UserInfo userInfo = new UserInfo();
        // Because optString's default here is "", status is not null for this equals call.
        if (status.equals("0")) {
            String name = optString(root, "name", "");
            userInfo.setUserName(name);
            AppPrefs.getInstance().setUserName(name);

            // -888 stands for a missing or unreadable numeric field. For depositStatus, userStatus
            // and balance that -888 is also written to AppPrefs as it is, while deposit stays only
            // in UserInfo.
            userInfo.setDeposit(optFloat(root, "deposit", -888f));

            int depositStatus = optInt(root, "depositStatus", -888);
            userInfo.setDepositStatus(depositStatus);
            AppPrefs.getInstance().setDepositStatus(depositStatus);

            int userStatus = optInt(root, "userStatus", -888);
            userInfo.setUserStatus(userStatus);
            AppPrefs.getInstance().setUserStatus(userStatus);

            float balance = optFloat(root, "balance", -888f);
            userInfo.setBalance(balance);
            AppPrefs.getInstance().setBalance(balance);

            // offenceStatus and isBlacklistUser default to 0 and are not saved to AppPrefs.
            userInfo.setOffenceStatus(optInt(root, "offenceStatus", 0));

            userInfo.setBlacklistUser(optInt(root, "isBlacklistUser", 0));
        }
        response.setUserInfo(userInfo);

        this.result = response;
    }

    public UserInfoRequest(String phoneNumber, ResponseCallback<UserInfoResponse> listener) {
        super(listener);
        this.phoneNumber = phoneNumber;
    }
}
