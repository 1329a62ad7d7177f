/*
 * Receives refund results; msg carries the refund result page URL.
 */
package com.belleto.youcab.pay.deposit;

public interface RefundListener {
    void onRefundSuccess(String msg);
    void onRefundFail(String errorCode,String msg);
}
