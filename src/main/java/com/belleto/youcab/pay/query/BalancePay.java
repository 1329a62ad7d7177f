/*
 * Requests a balance recharge order for a fee and keeps the returned pay info for the inherited
 * startPay and checkPayResult. Order outcomes go to PayQueryDispatcher's query listener rather
 * than its pay listener, so the caller waits for query success before starting payment.
 */
package com.belleto.youcab.pay.query;

import com.belleto.youcab.api.model.PayInfo;
import com.belleto.youcab.api.model.PrepayResponse;
import com.belleto.youcab.net.http.ApiError;
import com.belleto.youcab.net.http.ApiRequest;
import com.belleto.youcab.net.http.ResponseCallback;
import com.belleto.youcab.net.http.ResultCode;
import com.belleto.youcab.pay.wechat.WechatPayBase;
import com.belleto.youcab.request.PayOffenceRequest;
import com.belleto.youcab.request.RequestDispatcher;

public class BalancePay extends WechatPayBase {
    private static volatile BalancePay instance;
    private BalancePay() {
    }

    public static BalancePay getInstance(){
        if (instance == null){
            synchronized (BalancePay.class){
                if(instance == null) instance = new BalancePay();
            }
        }
        return instance;
    }

    /**
     * Replaced only on a successful reply; a failed request leaves the previous value in place.
     */
    private PayInfo balanceInfo;

    /**
     * Sends the fee with a fixed 1. Any status other than "0" becomes the failure code, and a
     * transport failure becomes "net error".
     */
    public void requestRecharge(float fee) {
        final PayOffenceRequest request = new PayOffenceRequest(fee, 1 , new ResponseCallback<PrepayResponse>() {
            @Override
            public void onResponse(ApiRequest apiRequest, PrepayResponse response, ApiError error) {
                if (error.getResultCode().equals(ResultCode.SUCCESS)) {
                    String resultCode = response.getStatus();
                    if (resultCode.equals("0")) {
                        balanceInfo = response.getPayInfo();
                        PayQueryDispatcher.getInstance().notifyQuerySuccess();
                    } else {
                        PayQueryDispatcher.getInstance().notifyQueryFail(resultCode);
                    }
                } else {
                    PayQueryDispatcher.getInstance().notifyQueryFail("net error");
                }
            }
        });
        RequestDispatcher.submit(request);
    }

    @Override
    public PayInfo getPayInfo() {
        return balanceInfo;
    }

    /**
     * Type 6 matches no case in getOrderId, so the order id sent when checking the result is an
     * empty string.
     */
    @Override
    public int getOrderType() {
        return 6;
    }


}
