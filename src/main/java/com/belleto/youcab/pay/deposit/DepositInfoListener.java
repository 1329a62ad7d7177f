package com.belleto.youcab.pay.deposit;

/**
 * deposit is given only when the server status is "0".
 */
public interface DepositInfoListener {
    void onDepositLoaded(float deposit);

    void onDepositFail(String code);
}
