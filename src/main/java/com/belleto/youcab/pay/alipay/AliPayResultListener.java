/*
 * Declares the two outcomes AliPay.queryPayResult reports; only onPaySuccess means the server
 * confirmed the trade as paid.
 */
package com.belleto.youcab.pay.alipay;

/**
 * Receives the server's verdict on an Alipay trade from AliPay. onPaySuccess() means paid; onPayFail carries
 * the server status ("1" still pending, "-1", "2" or "3" failed), "param error" or "net error".
 */
public interface AliPayResultListener {
    void onPaySuccess();

    void onPayFail(String status);
}
