/*
 * Receives deposit order results relayed by DepositManager.
 */
package com.belleto.youcab.pay.deposit;

public interface DepositPayListener {
    void onPaySuccess();
    void onPayFail(String errorCode);
}
