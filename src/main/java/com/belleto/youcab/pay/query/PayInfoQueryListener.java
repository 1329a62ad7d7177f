/*
 * Receives the outcome of a balance recharge order request.
 */
package com.belleto.youcab.pay.query;

public interface PayInfoQueryListener {
    void onPayInfoQuerySuccess();
    void onPayInfoQueryFail(String error);
}
