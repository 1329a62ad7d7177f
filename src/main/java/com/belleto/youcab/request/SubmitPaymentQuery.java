/*
 * Creates a recharge order for a chosen payment option and pay type. The body sends paymentId and
 * payType, and the AppPrefs token travels as Authorization. On status "0", the reply's fee, order
 * info text and payInfo object are copied into a RechargeOrderResponse.
 */
package com.belleto.youcab.request;

import com.belleto.youcab.AppPrefs;
import com.belleto.youcab.api.model.PayInfo;
import com.belleto.youcab.api.model.RechargeOrderResponse;
import com.belleto.youcab.net.http.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//提交充值订单
public class SubmitPaymentQuery extends BaseRequest<RechargeOrderResponse> {

    /**
     * Both values are taken as given and sent unchanged in the body.
     */
    private int paymentId;
    private int payType;

    public SubmitPaymentQuery(int paymentId, int payType, ResponseCallback<RechargeOrderResponse> responseCallback) {
        super(responseCallback);
        this.paymentId = paymentId;
        this.payType = payType;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        RechargeOrderResponse response = new RechargeOrderResponse();
        String status = optString(json, "status", "");
        response.setStatus(status);
        if (status.equals("0")) {
            // The fee defaults to -1 when absent, and the order info to an empty string.
            response.setFee(optFloat(json, "fee", -1));
            response.setOrderInfo(optString(json, "orderInfo", ""));
            // Unlike PayOrderQuery, payInfo is read whatever the pay type, and its type field is
            // read too. A missing object still gives an empty PayInfo.
            JSONObject payInfo = optJsonObject(json, "payInfo", null);
            PayInfo info = new PayInfo();
            if (payInfo != null) {
                info.setAppId(optString(payInfo, "appid", ""));
                info.setNonceStr(optString(payInfo, "nonceStr", ""));
                info.setPaySign(optString(payInfo, "paySign", ""));
                info.setSignType(optString(payInfo, "signType", ""));
                info.setTimeStamp(optLong(payInfo, "timeStamp", -1));
                info.setPrepayId(optString(payInfo, "prepayId", ""));
                info.setPartnerId(optString(payInfo, "partnerId", ""));
                info.setType(optInt(payInfo, "type", -1));
                info.setOutTradeNo(optString(payInfo, "outTradeNo", ""));
            }
            response.setPayInfo(info);
        }
        result = response;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> header = new HashMap<>();
        header.put("Authorization", AppPrefs.getInstance().getToken());
        return header;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "/submitPaymentOrder";
    }

    @Override
    protected JSONObject buildRequestBody() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("paymentId", paymentId);
        json.put("payType", payType);
        return json;
    }
}
