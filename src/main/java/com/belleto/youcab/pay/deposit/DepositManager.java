/*
 * Fronts the deposit flow: it fetches the deposit amount, asks the server for a refund, and
 * forwards deposit payment calls to DepositPay when payType is 1. Pay and refund results reach one
 * stored DepositPayListener and one stored RefundListener. DepositPay's order callback reports
 * through notifyPaySuccess and notifyPayFail, so a caller sets the pay listener before
 * requestPayOrder and calls startPay once success arrives. Deposit queries take their listener per
 * call instead of storing it.
 */
package com.belleto.youcab.pay.deposit;

import com.belleto.youcab.Logger;
import com.belleto.youcab.api.model.BalanceResponse;
import com.belleto.youcab.api.model.RefundResponse;
import com.belleto.youcab.net.http.ApiError;
import com.belleto.youcab.net.http.ApiRequest;
import com.belleto.youcab.net.http.ResponseCallback;
import com.belleto.youcab.net.http.ResultCode;
import com.belleto.youcab.request.DepositInfoRequest;
import com.belleto.youcab.request.RefundDepositRequest;
import com.belleto.youcab.request.RequestDispatcher;

public class DepositManager {
    private String tag = "Deposit";
    private DepositPayListener payListener;
    private RefundListener refundListener;
    /**
     * volatile so that a thread reading a non-null instance outside the lock sees a fully built
     * object.
     */
    private static volatile DepositManager instance;
    private DepositManager(){

    }

    /**
     * Double-checked lazy creation: the second null test inside the lock stops two threads that
     * both saw null from each building an instance.
     */
    public static DepositManager getInstance(){
        if (instance == null){
            synchronized (DepositManager.class){
                if(instance == null) instance = new DepositManager();
            }
        }
        return instance;
    }

    private void notifyRefundFail(String code,String msg){
        if(refundListener != null) refundListener.onRefundFail(code,msg);
        Logger.logError(tag,"sendRefundFail");
    }

    private void notifyRefundSuccess(String msg){
        if(refundListener != null) refundListener.onRefundSuccess(msg);
        Logger.logError(tag,"sendRefundSuccess");
    }

    /**
     * Only payType 1 is handled; other values do nothing and report nothing. It needs an earlier
     * successful requestPayOrder, because DepositPay only holds pay info after that reply.
     */
    public void startPay(int payType){
        if(payType == 1){
            DepositPay.getInstance().startPay();
        }
    }

    public void requestPayOrder(int payType,float fee){
        if(payType == 1){
            DepositPay.getInstance().requestPayOrder(fee);
        }
    }

    /**
     * The listener serves this call only and is not stored. A transport failure reports "net
     * error", and a server reply with any status other than "0" reports that status string as the
     * code.
     */
    public void requestDepositInfo(final DepositInfoListener listener){

        final DepositInfoRequest request = new DepositInfoRequest(new ResponseCallback<BalanceResponse>() {
            @Override
            public void onResponse(ApiRequest apiRequest, BalanceResponse response, ApiError error) {
                if (error.getResultCode() == ResultCode.SUCCESS) {
                    String status = response.getStatus();
                    if ("0".equals(status)) {
                        // The deposit is read only when the status is "0".
                        listener.onDepositLoaded(response.getDeposit());
                    } else {
                        listener.onDepositFail(status);
                    }
                } else {
                    listener.onDepositFail("net error");
                }
            }
        });
        RequestDispatcher.submit(request);
    }

    public void setPayListener(DepositPayListener listener){
        this.payListener = listener;
    }

    public void setRefundListener(RefundListener listener){
        this.refundListener = listener;
    }

    /**
     * Called from DepositPay's order callback; when no pay listener is set the result is dropped.
     */
    public void notifyPayFail(String code){
        if(payListener != null) payListener.onPayFail(code);
    }

    public void clearPayListener(){
        payListener = null;
    }

    public void notifyPaySuccess(){
        if(payListener != null) payListener.onPaySuccess();
    }

    /**
     * Success and failure both pass the refund result page URL from the reply as the message; a
     * transport failure passes "net error" with an empty message.
     */
    public void requestRefund(){
        final RefundDepositRequest request = new RefundDepositRequest(new ResponseCallback<RefundResponse>() {
            @Override
            public void onResponse(ApiRequest apiRequest, RefundResponse response, ApiError error) {
                if (error.getResultCode() == ResultCode.SUCCESS) {
                    String status = response.getStatus();
                    String msg = response.getRefundResultPageUrl();
                    if (status.equals("0")) {
                        notifyRefundSuccess(msg);
                    } else {
                        notifyRefundFail(status,msg);
                    }
                } else {
                    notifyRefundFail("net error","");
                }
            }
        });
        RequestDispatcher.submit(request);
    }

    public void clearRefundListener() {
        refundListener = null;
    }
}
