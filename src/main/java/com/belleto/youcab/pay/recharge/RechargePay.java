/*
 * Creates a recharge order for a chosen payment id and keeps the returned pay info so the
 * inherited startPay and checkPayResult can use it. Results go back through RechargeManager's
 * query-info notifications, which form step two of its flow.
 */
package com.belleto.youcab.pay.recharge;

import com.belleto.youcab.api.model.PayInfo;
import com.belleto.youcab.api.model.RechargeOrderResponse;
import com.belleto.youcab.net.http.ApiError;
import com.belleto.youcab.net.http.ApiRequest;
import com.belleto.youcab.net.http.ResponseCallback;
import com.belleto.youcab.net.http.ResultCode;
import com.belleto.youcab.pay.wechat.WechatPayBase;
import com.belleto.youcab.request.SubmitPaymentQuery;
import com.belleto.youcab.request.RequestDispatcher;

public class RechargePay extends WechatPayBase {

    private static volatile RechargePay instance;
    private RechargePay() {
    }

    public static RechargePay getInstance(){
        if (instance == null){
            synchronized (RechargePay.class){
                if(instance == null) instance = new RechargePay();
            }
        }
        return instance;
    }

    private PayInfo payInfo;

    /**
     * A paymentId of zero or less fails at once with "param error" and sends no request, so
     * requestRecharge(0) never reaches the server. For a positive id a fixed 1 is sent with it. On
     * status "0" the pay info is stored before success is announced, so a listener that starts
     * payment right away finds it set.
     */
    public void requestRecharge(int paymentId) {
        if (paymentId > 0) {
            SubmitPaymentQuery request = new SubmitPaymentQuery(paymentId, 1, new ResponseCallback<RechargeOrderResponse>() {
                @Override
                public void onResponse(ApiRequest apiRequest, RechargeOrderResponse response, ApiError error) {
                    if (error.getResultCode().equals(ResultCode.SUCCESS)) {
                        String resultCode = response.getStatus();
                        if (resultCode.equals("0")) {
                            payInfo = response.getPayInfo();
                            RechargeManager.getInstance().notifyQueryInfoSuccess();
                        } else {
                            RechargeManager.getInstance().notifyQueryInfoFail(resultCode);
                        }
                    } else {
                        RechargeManager.getInstance().notifyQueryInfoFail("net error");
                    }
                }
            });
            RequestDispatcher.submit(request);
        } else {
            RechargeManager.getInstance().notifyQueryInfoFail("param error");
        }
    }

    @Override
    public PayInfo getPayInfo() {
        return payInfo;
    }

    /**
     * Type 2 makes getOrderId strip any "_" suffix from the trade number.
     */
    @Override
    public int getOrderType() {
        return 2;
    }


}
