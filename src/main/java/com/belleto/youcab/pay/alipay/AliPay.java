/*
 * Runs the two server calls of an Alipay top-up. queryPayInfo fetches the signed order string and
 * stores its trade number, and queryPayResult later asks the server for that trade's status. The
 * stored trade number links the two, so queryPayResult must follow a successful queryPayInfo, or
 * it fails with "param error". Both report through listeners from the response callback and keep
 * transport failures ("net error") apart from server statuses.
 */
package com.belleto.youcab.pay.alipay;

import android.text.TextUtils;

import com.belleto.youcab.Logger;
import com.belleto.youcab.api.model.PayResponse;
import com.belleto.youcab.api.model.RechargeOrderResponse;
import com.belleto.youcab.net.http.ApiError;
import com.belleto.youcab.net.http.ApiRequest;
import com.belleto.youcab.net.http.ResponseCallback;
import com.belleto.youcab.net.http.ResultCode;
import com.belleto.youcab.request.PayResultQuery;
import com.belleto.youcab.request.RequestDispatcher;
import com.belleto.youcab.request.SubmitPaymentQuery;

/**
 * Alipay counterpart of RechargePay: asks the server for a signed Alipay order string, keeps the
 * trade number that comes with it, and later asks the server for that trade's final status, so
 * the SDK result never decides success alone.
 */
public class AliPay {
    /**
     * Volatile, so the double-checked lazy creation in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile AliPay instance;
    private final String tag = "ALI PAY";

    /**
     * Trade number of the last order string obtained; empty until one is.
     */
    private String outTradeNo = "";

    private AliPay() {
    }

    public static AliPay getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (AliPay.class) {
                if (instance == null) instance = new AliPay();
            }
        }
        return instance;
    }

    /**
     * Only top-ups (orderType 2) are paid by Alipay; their order comes from /submitPaymentOrder
     * with the payment option and the pay type, so fee is not needed. Any other order type or a
     * paymentId of zero or less fails at once with "param error" and sends nothing.
     */
    public void queryPayInfo(int paymentId, float fee, int payType, int orderType, final AliPayInfoListener listener) {
        if (orderType != 2 || paymentId <= 0) {
            listener.onQueryInfoFail("param error");
            return;
        }
        RequestDispatcher.submit(new SubmitPaymentQuery(paymentId, payType, new ResponseCallback<RechargeOrderResponse>() {
            @Override
            public void onResponse(ApiRequest request, RechargeOrderResponse response, ApiError error) {
                if (error.getResultCode() == ResultCode.SUCCESS) {
                    // Status "0" is the server's success; any other status goes to the listener as
                    // the error code.
                    if ("0".equals(response.getStatus())) {
                        // Stored before the listener is called, so a listener that at once asks
                        // for the result already finds the trade number.
                        outTradeNo = response.getPayInfo().getOutTradeNo();
                        listener.onQueryInfoSuccess(response.getOrderInfo());
                    } else {
                        listener.onQueryInfoFail(response.getStatus());
                    }
                } else {
                    // Any outcome other than SUCCESS, a parse failure included, becomes "net
                    // error" and the response is not read.
                    listener.onQueryInfoFail("net error");
                }
            }
        }));
    }

    /**
     * Asks /payResult (pay type 4) for the status of the last trade; "0" means paid. Without a
     * trade number it fails at once with "param error".
     */
    public void queryPayResult(int orderType, final AliPayResultListener listener) {
        if (TextUtils.isEmpty(outTradeNo)) {
            listener.onPayFail("param error");
            return;
        }
        // As in WechatPayBase, the order id is the trade number up to any "_" suffix.
        String orderId = outTradeNo.contains("_") ? outTradeNo.substring(0, outTradeNo.indexOf("_")) : outTradeNo;
        // Both the trimmed order id and the full trade number are passed, with 4 as the pay type.
        RequestDispatcher.submit(new PayResultQuery(orderId, orderType, outTradeNo, 4, new ResponseCallback<PayResponse>() {
            @Override
            public void onResponse(ApiRequest request, PayResponse response, ApiError error) {
                if (error.getResultCode() == ResultCode.SUCCESS) {
                    // The status is logged at error level whatever its value.
                    Logger.logError(tag, "pay result status = " + response.getStatus());
                    if ("0".equals(response.getStatus())) {
                        listener.onPaySuccess();
                    } else {
                        listener.onPayFail(response.getStatus());
                    }
                } else {
                    listener.onPayFail("net error");
                }
            }
        }));
    }
}
