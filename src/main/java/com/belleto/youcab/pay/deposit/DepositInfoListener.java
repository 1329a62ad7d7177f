package com.belleto.youcab.pay.deposit;

/**
 * balance is given only when the server status is "0".
 */
public interface DepositInfoListener {
    void onBalanceLoaded(float balance);

    void onBalanceFail(String code);
}
