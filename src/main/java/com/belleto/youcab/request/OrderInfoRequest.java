/*
 * Fetches the details of one order by id. When status is "0" and a data object is present, it
 * copies the order's times, distances, prices, pay type and order status into an OrderDetail. The
 * share and questionnaire texts are also stored on that OrderDetail, but they are read from the
 * top level of the reply, not from data.
 */
package com.belleto.youcab.request;

import com.belleto.youcab.AppPrefs;
import com.belleto.youcab.net.http.ResponseCallback;
import com.belleto.youcab.api.model.OrderDetail;
import com.belleto.youcab.api.model.OrderInfoResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfoRequest extends BaseRequest<OrderInfoResult> {

    private String orderId;

    public OrderInfoRequest(String orderId, ResponseCallback<OrderInfoResult> responseCallback) {
        super(responseCallback);
        this.orderId = orderId;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        OrderInfoResult result = new OrderInfoResult();
        String status = optString(json, "status", "");
        result.setStatus(status);

        // The top-level status is a string and gates everything; without "0" the result carries no
        // OrderDetail.
        if (status.equals("0")) {
            JSONObject jsonOrderInfo = optJsonObject(json, "data", null);
            if (jsonOrderInfo != null) {
                OrderDetail orderDetail = new OrderDetail();
                orderDetail.setCostTime(optLong(jsonOrderInfo, "costTime", -1L));
                orderDetail.setMileage(optInt(jsonOrderInfo, "mileage", -1));
                orderDetail.setPayType(optInt(jsonOrderInfo, "payType", -1));
                orderDetail.setBeginKm(optInt(jsonOrderInfo, "beginKm", -1));
                orderDetail.setEndKm(optInt(jsonOrderInfo, "endKm", -1));
                // Every numeric field defaults to -1 when missing, so -1 marks an absent value
                // rather than a zero price or distance.
                orderDetail.setTotalPrice(optFloat(jsonOrderInfo, "totalPrice", -1.0f));
                orderDetail.setPerKm(optFloat(jsonOrderInfo, "perkm", -1.0f));
                orderDetail.setPerMin(optFloat(jsonOrderInfo, "permin", -1.0f));
                orderDetail.setBeginTime(optString(jsonOrderInfo, "beginTime", ""));
                orderDetail.setEndTime(optString(jsonOrderInfo, "endTime", ""));
                // This status is the order's own integer inside data, distinct from the reply's
                // string status.
                orderDetail.setStatus(optInt(jsonOrderInfo, "status", -1));
                // These four fields read from json, the outer object. They are set only when data
                // exists, even though they do not come from it.
                orderDetail.setShareCashTitle(optString(json, "shareCashTitle", ""));
                orderDetail.setShareCashContent(optString(json, "shareCashContent", ""));
                orderDetail.setShareCashUrl(optString(json, "shareCashUrl", ""));
                orderDetail.setQuestionnaireUrl(optString(json, "questionnaireURL", ""));
                result.setOrderDetail(orderDetail);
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
        return super.getUrl() + "/getOrderInfoById";
    }

    @Override
    protected JSONObject buildRequestBody() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("orderId", orderId);
        return json;
    }
}
