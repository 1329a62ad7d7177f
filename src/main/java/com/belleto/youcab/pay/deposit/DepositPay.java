/*
 * Creates a deposit payment order on the server and keeps the returned pay info so the inherited
 * startPay can launch WeChat with it. The order callback reports to DepositManager, so its pay
 * listener hears success when the order is created, before any payment is made.
 */
package com.belleto.youcab.pay.deposit;

import com.belleto.youcab.AppPrefs;
import com.belleto.youcab.api.model.DepositOrderResponse;
import com.belleto.youcab.api.model.PayInfo;
import com.belleto.youcab.net.http.ApiError;
import com.belleto.youcab.net.http.ApiRequest;
import com.belleto.youcab.net.http.ResponseCallback;
import com.belleto.youcab.net.http.ResultCode;
import com.belleto.youcab.pay.wechat.WechatPayBase;
import com.belleto.youcab.request.DepositRequest;
import com.belleto.youcab.request.RequestDispatcher;

public class DepositPay extends WechatPayBase {
    private static volatile DepositPay instance;
    private DepositPay() {
    }

    public static DepositPay getInstance(){
        if (instance == null){
            synchronized (DepositPay.class){
                if(instance == null) instance = new DepositPay();
            }
        }
        return instance;
    }

    private PayInfo payInfo;

    /**
     * On status "0" the pay info is stored first, then its trade number is saved to AppPrefs, then
     * success is sent, so a listener that calls startPay right away finds the pay info ready.
     */
    public void requestPayOrder(float value){

        final DepositRequest request = new DepositRequest(1, value, new ResponseCallback<DepositOrderResponse>() {
            @Override
            public void onResponse(ApiRequest apiRequest, DepositOrderResponse response, ApiError error) {
                if (error.getResultCode() == ResultCode.SUCCESS) {
                    String status = response.getStatus();
                    if ("0".equals(status)) {
                        DepositPay.this.payInfo = response.getPayInfo();
                        AppPrefs.getInstance().setOutTradeNo(payInfo.getOutTradeNo());
                        DepositManager.getInstance().notifyPaySuccess();
                    } else {
                        DepositManager.getInstance().notifyPayFail(status);
                    }
                } else {
                    DepositManager.getInstance().notifyPayFail("net error");
                }
            }
        });
        RequestDispatcher.submit(request);
    }

    @Override
    public PayInfo getPayInfo() {
        return payInfo;
    }

    /**
     * Type 3 makes WechatPayBase.getOrderId derive the order id from the trade number.
     */
    @Override
    public int getOrderType() {
        return 3;
    }
}
