/*
 * Queries the pay info of the order id stored in AppPrefs as order type 1. On reply code "0" it
 * caches the returned PayInfo, saves its out trade number to AppPrefs and notifies OrderPayManager
 * of success. Other codes and failed requests go to notifyFail, with "net error" for the latter.
 * The cached order and the fixed type 1 are what this class supplies to WechatPayBase through
 * getPayInfo and getOrderType, and startPay, called from OrderPayManager, is inherited from that
 * base.
 */
package com.belleto.youcab.pay.order;

import com.belleto.youcab.AppPrefs;
import com.belleto.youcab.api.model.PayInfo;
import com.belleto.youcab.api.model.PayInfoResponse;
import com.belleto.youcab.net.http.ApiError;
import com.belleto.youcab.net.http.ApiRequest;
import com.belleto.youcab.net.http.ResponseCallback;
import com.belleto.youcab.net.http.ResultCode;
import com.belleto.youcab.pay.wechat.WechatPayBase;
import com.belleto.youcab.request.PayOrderQuery;
import com.belleto.youcab.request.RequestDispatcher;

/**
 * Order type 1, matching OrderPayManager's type 1 paths. It keeps the unpaid order from the last
 * successful query.
 */
public class UnpayOrderManager extends WechatPayBase{
    private static volatile UnpayOrderManager instance;
    /**
     * Null until the first successful query; a later failed query leaves the previous value in
     * place.
     */
    private PayInfo unpayOrder;
    private UnpayOrderManager(){

    }

    public static UnpayOrderManager getInstance(){
        if(instance == null){
            synchronized (UnpayOrderManager.class){
                if(instance == null){
                    instance = new UnpayOrderManager();
                }
            }
        }
        return instance;
    }


    @Override
    public PayInfo getPayInfo() {
        // Returns null if no query has succeeded yet.
        return unpayOrder;
    }

    @Override
    public int getOrderType() {
        return 1;
    }

    public void queryUnpayOrder() {
        String outTradeNo = AppPrefs.getInstance().getOrderId();
        RequestDispatcher.submit(new PayOrderQuery(outTradeNo, 1, new ResponseCallback<PayInfoResponse>() {
            @Override
            public void onResponse(ApiRequest request, PayInfoResponse response, ApiError error) {
                if (error.getResultCode() == ResultCode.SUCCESS) {
                    String code = response.getCode();
                    // "0" is this query's success code.
                    if ("0".equals(code)) {
                        unpayOrder = response.getPayInfo();
                        // Saved after caching and before notifying, so listeners see the stored
                        // trade number.
                        AppPrefs.getInstance().setOutTradeNo(unpayOrder.getOutTradeNo());
                        OrderPayManager.getInstance().notifySuccess();
                    } else {
                        //错误
                        OrderPayManager.getInstance().notifyFail(code);
                    }
                } else {
                    //网络错误
                    OrderPayManager.getInstance().notifyFail("net error");
                }
            }
        }));
    }
}
