/*
 * Shared WeChat payment logic for order kinds that each supply their own pay info and order type.
 * startPay builds a WeChat PayReq from the stored pay info and hands it to the WeChat app.
 * checkPayResult later asks the server whether that order was paid and reports to one stored
 * WechatPayListener. The order type decides where the order id comes from: type 1 reads it from
 * AppPrefs, types 2 and 3 take it from the trade number, and any other type leaves it empty.
 */
package com.belleto.youcab.pay.wechat;

import android.text.TextUtils;
import android.widget.Toast;

import com.belleto.youcab.AppPrefs;
import com.belleto.youcab.Logger;
import com.belleto.youcab.R;
import com.belleto.youcab.ServerConfig;
import com.belleto.youcab.YoucabApplication;
import com.belleto.youcab.api.model.PayInfo;
import com.belleto.youcab.api.model.PayResponse;
import com.belleto.youcab.net.http.ApiError;
import com.belleto.youcab.net.http.ApiRequest;
import com.belleto.youcab.net.http.ResponseCallback;
import com.belleto.youcab.net.http.ResultCode;
import com.belleto.youcab.request.PayResultQuery;
import com.belleto.youcab.request.RequestDispatcher;
import com.belleto.youcab.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public abstract class WechatPayBase {
    public final String tag = "WX PAY";

    /**
     * One listener per instance; because the subclasses are singletons, a new setListener call
     * replaces the previous caller's listener.
     */
    private WechatPayListener listener;

    public abstract PayInfo getPayInfo();
    public abstract int getOrderType();

    private void sendPayFail(String errorCode) {
        if (listener != null) listener.onPayFail(errorCode);
        Logger.logError(tag, "sendPayFail errorCode = " + errorCode);
    }

    private void sendPaySuccess() {
        if (listener != null) listener.onPaySuccess();
        Logger.logError(tag, "sendPaySuccess ");
    }

    /**
     * For example, a trade number "ABC_12" gives the order id "ABC", while "ABC" stays as it is.
     */
    private String getOrderId() {
        String orderId = "";
        switch (getOrderType()) {
            case 1:
                orderId = AppPrefs.getInstance().getOrderId();
                break;
            case 2:
            case 3:
                orderId = getOrderNo();
                // the order id is the part of the trade number before any "_" suffix
                if(orderId.contains("_")) orderId = orderId.substring(0,orderId.indexOf("_"));
                break;
        }
        return orderId;
    }

    /**
     * Returns an empty string rather than null when no pay info is stored, so callers can test it
     * with isEmpty.
     */
    private String getOrderNo() {
        return getPayInfo() != null ? getPayInfo().getOutTradeNo() : "";
    }

    public void clearListener() {
        listener = null;
    }

    public void setListener(WechatPayListener listener) {
        this.listener = listener;
    }

    /**
     * The order type is written to WXPayEntryActivity before the null check, so it is set even
     * when no request is sent. Null pay info only logs and sends no failure callback.
     */
    public void startPay() {
        final PayInfo payInfo = getPayInfo();
        WXPayEntryActivity.orderType = getOrderType();

        Logger.log("start pay! payType = "+getOrderType());
        if (payInfo != null) {

            IWXAPI msgApi = YoucabApplication.getWxApi();

            // Without WeChat installed it posts a toast to the UI thread through the UI handler
            // and reports "not install weixin" as a failure.
            if (!msgApi.isWXAppInstalled()) {

                ServerConfig.getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(YoucabApplication.getApp(), R.string.pay_without_wechat_remind, Toast.LENGTH_LONG).show();
                    }
                });
                sendPayFail("not install weixin");

            } else {
                PayReq req = new PayReq();
                req.appId = "YOUR_WECHAT_APP_ID";
                //微信支付商家号
                req.partnerId = payInfo.getPartnerId();
                //预生成订单号
                req.prepayId = payInfo.getPrepayId();
                //扩展
                req.packageValue = "Sign=WXPay";
                //随机字符串
                req.nonceStr = payInfo.getNonceStr();
                // Appending "" turns the timestamp into the string PayReq expects.
                req.timeStamp = payInfo.getTimeStamp() + "";
                //签名
                req.sign = payInfo.getSign();
                //微信签名方式
                req.signType = payInfo.getSignType();

                msgApi.registerApp("YOUR_WECHAT_APP_ID");
                msgApi.sendReq(req);
            }
        }else{
            Logger.log("payinfo is null");
        }
    }

    public void checkPayResult() {

        // Needs both pay info and a non-empty trade number; otherwise it reports "param error" and
        // sends no request. The order id, type and trade number are sent with a fixed 1, and
        // status "0" in the reply counts as paid.
        if (getPayInfo() != null&&!TextUtils.isEmpty(getOrderNo())) {

            final PayResultQuery request = new PayResultQuery(getOrderId(), getOrderType(), getOrderNo(), 1, new ResponseCallback<PayResponse>() {
                @Override
                public void onResponse(ApiRequest apiRequest, PayResponse response, ApiError error) {
                    if (error.getResultCode() == ResultCode.SUCCESS) {
                        String status = response.getStatus();
                        if ("0".equals(status)) {
                            sendPaySuccess();
                        } else {
                            Logger.log("sendPayFail status:" + response.getStatus());
                            sendPayFail(status);
                        }
                    } else {
                        sendPayFail("net error");
                    }
                }
            });
            RequestDispatcher.submit(request);
        } else {
            sendPayFail("param error");
        }
    }

}
