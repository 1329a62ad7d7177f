/*
 * Fetches the recharge options offered to the user. The body is empty and the AppPrefs token goes
 * in the Authorization header. On status "0", each data entry becomes a Payment through
 * parsePayment and the list is stored on the result.
 */
package com.belleto.youcab.request;

import com.belleto.youcab.AppPrefs;
import com.belleto.youcab.api.model.Payment;
import com.belleto.youcab.api.model.PaymentListResult;
import com.belleto.youcab.net.http.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//获取充值列表
public class PaymentListQuery extends BaseRequest<PaymentListResult> {

    public PaymentListQuery(ResponseCallback<PaymentListResult> responseCallback) {
        super(responseCallback);
    }

    /**
     * Absent numbers become -1, so a Payment with amount -1 came from an entry without that key.
     */
    private Payment parsePayment(JSONObject object) {
        Payment payment = new Payment();
        payment.setPaymentId(optInt(object, "paymentId", -1));
        payment.setAmount(optFloat(object, "amount", -1));
        payment.setPaymentAmount(optFloat(object, "paymentAmount", -1));
        payment.setDesc(optString(object, "desc", ""));
        return payment;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        PaymentListResult response = new PaymentListResult();
        String status = optString(json, "status", "");
        response.setStatus(status);
        if (status.equals("0")) {
            JSONArray data = optJsonArray(json, "data", null);
            ArrayList<Payment> payments = new ArrayList<>();
            // The length check only skips the loop. An empty or missing data array still puts an
            // empty list on the result.
            if (data != null && data.length() > 0) {
                // One try wraps the loop, so the first non-object entry ends parsing and keeps the
                // payments read before it.
                try {
                    for (int i = 0; i < data.length(); ++i) {
                        payments.add(parsePayment(data.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                }
            }
            response.setPayments(payments);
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
        return super.getUrl() + "/getPaymentList";
    }

    @Override
    protected JSONObject buildRequestBody() {
        return new JSONObject();
    }
}
