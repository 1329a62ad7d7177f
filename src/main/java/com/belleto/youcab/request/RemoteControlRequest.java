/*
 * Sends a remote command for a car, together with the car id and order id, authorized by the
 * stored token. The reply's status and frequence are stored in a RemoteControlResult.
 */
package com.belleto.youcab.request;

import com.belleto.youcab.AppPrefs;
import com.belleto.youcab.api.model.RemoteControlResult;
import com.belleto.youcab.net.http.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteControlRequest extends BaseRequest<RemoteControlResult> {

    private String command;
    private int carId;
    private String orderId;

    @Override
    protected JSONObject buildRequestBody() throws JSONException {
        JSONObject root = new JSONObject();

        // The command goes under the key "order", and orderId is sent separately under "orderId".
        root.put("order", command);
        root.put("carId", carId);
        root.put("orderId", orderId);

        return root;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "/remoteControl";
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();

        headers.put("Authorization", AppPrefs.getInstance().getToken());

        return headers;
    }

    @Override
    protected void parseResponse(JSONObject root) {
        String status = optString(root, "status", "");
        RemoteControlResult response = new RemoteControlResult();
        response.setStatus(status);
        // -1 stands for a missing or unreadable frequence, and an empty status for a missing one.
        response.setFrequence(optInt(root, "frequence", -1));

        this.result = response;
    }

    public RemoteControlRequest(String command, int carId, String orderId, ResponseCallback<RemoteControlResult> listener) {
        super(listener);
        this.command = command;
        this.carId = carId;
        this.orderId = orderId;
    }
}
