/*
 * Asks the server for the outcome of a payment, identified by order id, order type, pay type and
 * trade number. The token goes as Authorization, and only the reply's status is kept, in a
 * PayResponse.
 */
package com.belleto.youcab.request;

import com.belleto.youcab.AppPrefs;
import com.belleto.youcab.api.model.PayResponse;
import com.belleto.youcab.net.http.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//支付结果查询
public class PayResultQuery extends BaseRequest<PayResponse> {

    /**
     * All four fields are sent unchanged in the body by buildRequestBody.
     */
    private String orderId;
    private int orderType;
    private int payType;
    private String outTradeNo;

    /**
     * The argument order puts outTradeNo before payType, which differs from the field order.
     */
    public PayResultQuery(String orderId, int orderType, String outTradeNo,
                          int payType, ResponseCallback<PayResponse> callback) {
        super(callback);
        this.orderId = orderId;
        this.orderType = orderType;
        this.payType = payType;
        this.outTradeNo = outTradeNo;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        PayResponse payResponse = new PayResponse();
        // A missing status reads as an empty string, and no other reply field is read.
        payResponse.setStatus(optString(json, "status", ""));
        result = payResponse;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> header = new HashMap<>();
        header.put("Authorization", AppPrefs.getInstance().getToken());
        return header;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "/payResult";
    }

    @Override
    protected JSONObject buildRequestBody() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("orderId", orderId);
        json.put("payType", payType);
        json.put("orderType", orderType);
        json.put("outTradeNo", outTradeNo);
        return json;
    }
}
