/*
 * Drives recharge in three logged steps: queryPaymentList fetches the available payments,
 * queryPayInfo has RechargePay create an order for a chosen payment id, and startPay launches
 * WeChat with that order. Every result goes to the single stored RechargeListener, and
 * RechargePay's callback calls back into this class for step two. Each notify method logs its step
 * whether or not a listener is set.
 */
package com.belleto.youcab.pay.recharge;

import com.belleto.youcab.Logger;
import com.belleto.youcab.api.model.Payment;
import com.belleto.youcab.api.model.PaymentListResult;
import com.belleto.youcab.net.http.ApiError;
import com.belleto.youcab.net.http.ApiRequest;
import com.belleto.youcab.net.http.ResponseCallback;
import com.belleto.youcab.net.http.ResultCode;
import com.belleto.youcab.request.PaymentListQuery;
import com.belleto.youcab.request.RequestDispatcher;

import java.util.ArrayList;

public class RechargeManager {
    private static volatile RechargeManager instance;
    private final String tag = "Chong";

    private RechargeListener listener;

    private RechargeManager(){

    }

    public static RechargeManager getInstance(){
        if (instance == null){
            synchronized (RechargeManager.class){
                if(instance == null) instance = new RechargeManager();
            }
        }
        return instance;
    }

    private void notifyListSuccess(ArrayList<Payment> rechargeInfos){
        if(listener != null) listener.onListSuccess(rechargeInfos);
        Logger.logError(tag,"step 1 QueryPaymentList success! " + "rechargeInfos.size = "+rechargeInfos.size());
    }

    private void notifyListFail(String errorCode){
        if(listener != null) listener.onListFail(errorCode);
        Logger.logError(tag,"step 1 QueryPaymentList fail! code = " + errorCode);
    }

    /**
     * Goes straight to RechargePay without the payType check in queryPayInfo; a paymentId of zero
     * or less fails there with "param error".
     */
    public void requestPayInfo(final int paymentId) {
        RechargePay.getInstance().requestRecharge(paymentId);
    }

    /**
     * payType 1 is the only handled value; other values are logged and then ignored with no
     * callback.
     */
    public void queryPayInfo(int payType, int paymentId) {
        Logger.logError(tag,"step 2 queryPayInfo start！paymentId = "+paymentId + " payType = "+payType);
        if(payType == 1){
            requestPayInfo(paymentId);
        }
    }

    /**
     * Replaces any earlier listener, because there is only one slot.
     */
    public void setListener(RechargeListener listener){
        this.listener = listener;
    }

    public void notifyQueryInfoFail(String errorCode){
        if(listener != null) listener.onQueryInfoFail(errorCode);
        Logger.logError(tag, "step 2 QueryPayInfoFail error = " + errorCode);
    }

    public void clearListener() {
        listener = null;
    }

    /**
     * Needs step two to have succeeded, because RechargePay only holds pay info after a successful
     * order reply.
     */
    public void startPay(int payType){
        Logger.logError(tag,"step 3 pay start! ");
        if(payType == 1){
            RechargePay.getInstance().startPay();
        }
    }

    public void notifyPayFail(String errorCode){
        if(listener != null) listener.onPayFail(errorCode);
        Logger.logError(tag,"step 3 pay fail error = " + errorCode);
    }

    /**
     * A transport failure reports "net error", and a reply whose status is not "0" reports that
     * status; otherwise the payment list from the reply is passed on.
     */
    public void queryPaymentList(){
        Logger.logError(tag,"step 1 queryPaymentList start！");

        final PaymentListQuery request = new PaymentListQuery(new ResponseCallback<PaymentListResult>() {
            @Override
            public void onResponse(ApiRequest apiRequest, PaymentListResult response, ApiError error) {
                if (error.getResultCode().equals(ResultCode.SUCCESS)) {
                    String code = response.getStatus();
                    if (code.equals("0")) {
                        notifyListSuccess(response.getPayments());
                    } else {
                        notifyListFail(code);
                    }
                } else {
                    notifyListFail("net error");
                }
            }
        });
        RequestDispatcher.submit(request);
    }

    public void notifyQueryInfoSuccess() {
        if(listener != null) listener.onQueryInfoSuccess();
        Logger.logError(tag, "step 2 QueryPayInfoSuccess ");
    }

    public void notifyPaySuccess() {
        if(listener != null) listener.onPaySuccess();
        Logger.logError(tag, "step 3 pay success! ");
    }
}
