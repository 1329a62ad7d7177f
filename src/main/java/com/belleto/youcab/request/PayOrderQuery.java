/*
 * Submits payment for an order with a chosen pay type and reads back the settlement figures.
 * parseResponse fills a PayInfoResponse. It also copies the non-negative figures into the checkout
 * info held by the CarControlManager singleton, creating that object first if absent, and stores
 * the share and questionnaire texts there. When the reply's pay type is 1, it also unpacks the
 * payInfo object into a PayInfo. Requests carry the AppPrefs token as Authorization.
 */
package com.belleto.youcab.request;

import com.belleto.youcab.AppPrefs;
import com.belleto.youcab.api.model.OrderCheckOutInfo;
import com.belleto.youcab.api.model.PayInfo;
import com.belleto.youcab.api.model.PayInfoResponse;
import com.belleto.youcab.net.http.ResponseCallback;
import com.belleto.youcab.callback.CarControlManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayOrderQuery extends BaseRequest<PayInfoResponse> {
    /**
     * These are the order to pay and the pay type sent with it in buildRequestBody.
     */
    private String orderId;
    private int payType;

    public PayOrderQuery(String orderId, int payType, ResponseCallback<PayInfoResponse> callback) {
        super(callback);
        this.orderId = orderId;
        this.payType = payType;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        PayInfoResponse ret = new PayInfoResponse();
        float price;
        int replyPayType;
        long costTime;
        ret.setStatus(optString(json, "status", ""));
        // The checkout info is created up front so the setters below have an object to write to.
        if (CarControlManager.getInstance().getCheckOutInfo() == null) {
            CarControlManager.getInstance().setCheckOutInfo(new OrderCheckOutInfo());
        }
        replyPayType = optInt(json, "payType", -1);
        // Pay type reaches the shared car info and the result only when present (non-negative).
        if (replyPayType >= 0) {
            CarControlManager.getInstance().getCheckOutInfo().setPayType(replyPayType);
            ret.setPayType(replyPayType);
        }
        // The response always gets the raw value, which is -1 when fee is absent. The shared
        // checkout info keeps its old fee unless the value is 0 or more. For example, a fee of
        // 12.5 updates both, while a missing fee updates only the response.
        price = optFloat(json, "fee", -1);
        ret.setFee(price);
        if (price >= 0.0) {
            CarControlManager.getInstance().getCheckOutInfo().setFee(price);
        }
        // The same variable is reused for perkm and permin, and each is handled the way fee is.
        price = optFloat(json, "perkm", -1);
        ret.setPerKm(price);
        if (price >= 0.0) {
            CarControlManager.getInstance().getCheckOutInfo().setPerKm(price);
        }
        price = optFloat(json, "permin", -1);
        ret.setPerMin(price);
        if (price >= 0.0) {
            CarControlManager.getInstance().getCheckOutInfo().setPerMin(price);
        }
        // costTime and mileage follow the same rule, with -1 marking an absent value.
        costTime = optLong(json, "costTime", -1);
        ret.setCostTime(costTime);
        if (costTime >= 0) {
            CarControlManager.getInstance().getCheckOutInfo().setCostTime(costTime);
        }
        int mileage = optInt(json, "mileage", -1);
        ret.setMileage(mileage);
        if (mileage >= 0) {
            CarControlManager.getInstance().getCheckOutInfo().setMileage(mileage);
        }
        // These share and questionnaire strings are overwritten on every reply, with an empty
        // string when a key is missing.
        CarControlManager.getInstance().setShareCashTitle(optString(json, "shareCashTitle", ""));
        CarControlManager.getInstance().setShareCashContent(optString(json, "shareCashContent", ""));
        CarControlManager.getInstance().setShareCashUrl(optString(json, "shareCashUrl", ""));
        CarControlManager.getInstance().setQuestionnaireUrl(optString(json, "questionnaireURL", ""));
        // Only pay type 1 gets a PayInfo, and a missing payInfo object still yields an empty one.
        // Any other pay type, including a missing one read as -1, leaves payInfo unset.
        if (replyPayType == 1) {
            JSONObject payInfoObject = optJsonObject(json, "payInfo", null);
            PayInfo payInfo = new PayInfo();
            if (payInfoObject != null) {
                payInfo.setAppId(optString(payInfoObject, "appid", ""));
                payInfo.setTimeStamp(optLong(payInfoObject, "timeStamp", -1));
                payInfo.setNonceStr(optString(payInfoObject, "nonceStr", ""));
                payInfo.setPackageData(optString(payInfoObject, "packageData", ""));
                payInfo.setPrepayId(optString(payInfoObject, "prepayId", ""));
                payInfo.setPartnerId(optString(payInfoObject, "partnerId", ""));
                payInfo.setSignType(optString(payInfoObject, "signType", ""));
                payInfo.setOutTradeNo(optString(payInfoObject, "outTradeNo", ""));
                payInfo.setPaySign(optString(payInfoObject, "paySign", ""));
            }
            ret.setPayInfo(payInfo);
        }
        result = ret;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> header = new HashMap<>();
        header.put("Authorization", AppPrefs.getInstance().getToken());
        return header;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "/payOrder";
    }

    @Override
    protected JSONObject buildRequestBody() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("orderId", orderId);
        json.put("payType", payType);
        return json;
    }
}
