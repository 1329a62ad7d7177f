/*
 * Requests payment of an offence fee, sending fee and payType in the body and the stored token as
 * Authorization. The reply becomes a PrepayResponse, which gets payment parameters only when
 * payType is 1.
 */
package com.belleto.youcab.request;

import com.belleto.youcab.AppPrefs;
import com.belleto.youcab.api.model.PayInfo;
import com.belleto.youcab.api.model.PrepayResponse;
import com.belleto.youcab.net.http.ResponseCallback;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayOffenceRequest extends BaseRequest<PrepayResponse> {

    private BigDecimal fee;
    private int payType;

    @Override
    protected JSONObject buildRequestBody() throws JSONException {
        JSONObject root = new JSONObject();

        root.put("fee", fee);
        root.put("source", "Android");
        root.put("payType", payType);

        return root;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "/payOffence";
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

        PrepayResponse response = new PrepayResponse();
        response.setStatus(status);

        // -1 stands for a missing or unreadable fee or payType.
        response.setFee(optFloat(root, "fee", -1f));
        int payType = optInt(root, "payType", -1);

        response.setPayType(payType);

        // With payType 1 a PayInfo is always attached, and it is left unfilled when payInfo is
        // missing. Any other payType leaves payInfo unset.
        if (payType == 1) {
            JSONObject payInfoRoot = optJsonObject(root, "payInfo", null);
            PayInfo payInfo = new PayInfo();
            if (payInfoRoot != null) {
                payInfo.setAppId(optString(payInfoRoot, "appid", ""));
                payInfo.setTimeStamp(optLong(payInfoRoot, "timeStamp", -1));
                payInfo.setNonceStr(optString(payInfoRoot, "nonceStr", ""));
                payInfo.setPackageData(optString(payInfoRoot, "packageData", ""));
                payInfo.setPrepayId(optString(payInfoRoot, "prepayId", ""));
                payInfo.setPartnerId(optString(payInfoRoot, "partnerId", ""));
                payInfo.setSignType(optString(payInfoRoot, "signType", ""));
                payInfo.setOutTradeNo(optString(payInfoRoot, "outTradeNo", ""));
                payInfo.setPaySign(optString(payInfoRoot, "paySign", ""));
            }
            response.setPayInfo(payInfo);
        }

        this.result = response;
    }

    public PayOffenceRequest(float fee, int payType, ResponseCallback<PrepayResponse> listener) {
        super(listener);
        // Going through the float's printed string keeps that decimal value. For example, 0.1f
        // becomes 0.1 rather than the binary expansion that new BigDecimal(0.1f) would give.
        this.fee = new BigDecimal(fee + "");
        this.payType = payType;
    }
}
