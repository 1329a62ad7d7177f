/*
 * Routes balance recharge calls to BalancePay and relays results to two separately stored
 * listeners: one for the order request and one for the payment itself. Each notify method drops
 * the event without a word when its listener is unset.
 */
package com.belleto.youcab.pay.query;

import com.belleto.youcab.pay.wechat.WechatPayListener;

public class PayQueryDispatcher {

    private static volatile PayQueryDispatcher instance;
    private WechatPayListener payListener;
    private PayInfoQueryListener queryListener;

    private PayQueryDispatcher(){

    }

    public static PayQueryDispatcher getInstance(){
        if (instance == null){
            synchronized (PayQueryDispatcher.class){
                if(instance == null) instance = new PayQueryDispatcher();
            }
        }
        return instance;
    }

    public void clearPayListener(){
        payListener = null;
    }

    /**
     * Only payType 1 reaches BalancePay; any other value does nothing and sends no callback.
     */
    public void startPay(int payType){
        if(payType == 1){
            BalancePay.getInstance().startPay();
        }
    }

    /**
     * Follows the same payType rule as startPay; the result comes back through notifyQuerySuccess
     * or notifyQueryFail.
     */
    public void recharge(int payType,float fee){
        if(payType == 1){
            BalancePay.getInstance().requestRecharge(fee);
        }
    }

    public void setPayListener(WechatPayListener listener){
        this.payListener = listener;
    }

    public void setQueryListener(PayInfoQueryListener listener){
        this.queryListener = listener;
    }

    public void notifyQueryFail(String code){
        if(queryListener != null) queryListener.onPayInfoQueryFail(code);
    }

    public void notifyPayFail(String code){
        if(payListener != null) payListener.onPayFail(code);
    }

    public void notifyQuerySuccess(){
        if(queryListener != null) queryListener.onPayInfoQuerySuccess();
    }

    public void notifyPaySuccess(){
        if(payListener != null) payListener.onPaySuccess();
    }
}
