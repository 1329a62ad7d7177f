/*
 * Creates a deposit payment order by posting the chosen payType and fee with the stored token. On
 * status "0", the reply's fee and payInfo object are unpacked into a DepositOrderResponse. Its
 * PayInfo holds the appid, nonce, signature, sign type, timestamp, prepay id, partner id, type and
 * trade number.
 */
package com.belleto.youcab.request;

import com.belleto.youcab.AppPrefs;
import com.belleto.youcab.net.http.ResponseCallback;
import com.belleto.youcab.api.model.DepositOrderResponse;
import com.belleto.youcab.api.model.PayInfo;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DepositRequest extends BaseRequest<DepositOrderResponse> {
    private int payType;
    /**
     * Kept as a BigDecimal so the body carries the decimal the caller meant rather than a float's
     * binary expansion.
     */
    private BigDecimal fee;

    public DepositRequest(int payType, float fee, ResponseCallback<DepositOrderResponse> responseCallback) {
        super(responseCallback);
        this.payType = payType;
        // Float.toString gives the shortest decimal that maps back to the float, so 0.1f becomes
        // "0.1" and the BigDecimal is exactly 0.1. By contrast, new BigDecimal(0.1f) would hold
        // 0.100000001490116119384765625.
        this.fee = new BigDecimal(Float.toString(fee));
    }

    @Override
    protected void parseResponse(JSONObject json) {
        DepositOrderResponse response = new DepositOrderResponse();

        String status = optString(json, "status", "");
        response.setStatus(status);

        if (status.equals("0")) {
            response.setFee(optFloat(json, "fee", -1.0f));

            JSONObject jsonPayInfo = optJsonObject(json, "payInfo", null);

            // A PayInfo is attached on every successful status, even when payInfo is missing from
            // the reply. In that case its fields stay at whatever a fresh PayInfo holds.
            PayInfo payInfo = new PayInfo();
            if (jsonPayInfo != null) {
                payInfo.setAppId(optString(jsonPayInfo, "appid", ""));
                payInfo.setNonceStr(optString(jsonPayInfo, "nonceStr", ""));
                payInfo.setPaySign(optString(jsonPayInfo, "paySign", ""));
                payInfo.setSignType(optString(jsonPayInfo, "signType", ""));
                payInfo.setTimeStamp(optLong(jsonPayInfo, "timeStamp", -1L));
                payInfo.setPrepayId(optString(jsonPayInfo, "prepayId", ""));
                payInfo.setPartnerId(optString(jsonPayInfo, "partnerId", ""));
                payInfo.setType(optInt(jsonPayInfo, "type", -1));
                payInfo.setOutTradeNo(optString(jsonPayInfo, "outTradeNo", ""));
            }
            response.setPayInfo(payInfo);
        }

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
        return super.getUrl() + "/deposit";
    }

    @Override
    protected JSONObject buildRequestBody() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("payType", payType);
        json.put("fee", fee);
        return json;
    }
}
