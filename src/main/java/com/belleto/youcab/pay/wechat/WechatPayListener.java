/*
 * Receives payment results from WechatPayBase's startPay failures and checkPayResult.
 */
package com.belleto.youcab.pay.wechat;

public interface WechatPayListener {
    void onPaySuccess();
    void onPayFail(String error);
}
