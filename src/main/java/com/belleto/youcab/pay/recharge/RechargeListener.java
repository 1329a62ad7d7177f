/*
 * Receives results for the three recharge steps: the payment list, the pay info request, then the
 * payment.
 */
package com.belleto.youcab.pay.recharge;

import com.belleto.youcab.api.model.Payment;

import java.util.ArrayList;

public interface RechargeListener {
    void onListSuccess(ArrayList<Payment> rechargeInfos);

    void onListFail(String errorCode);

    void onQueryInfoSuccess();

    void onQueryInfoFail(String errorCode);

    void onPaySuccess();

    void onPayFail(String errorCode);
}
