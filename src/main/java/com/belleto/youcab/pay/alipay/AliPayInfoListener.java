/*
 * Declares the two outcomes AliPay.queryPayInfo reports: the signed order string or a failure
 * code.
 */
package com.belleto.youcab.pay.alipay;

/**
 * Receives the Alipay order string from AliPay; errorCode is a server status, "param error" or
 * "net error".
 */
public interface AliPayInfoListener {
    void onQueryInfoSuccess(String orderInfo);

    void onQueryInfoFail(String errorCode);
}
