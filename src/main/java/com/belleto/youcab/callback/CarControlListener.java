/*
 * Callback contract through which the car manager reports cost updates and the success or failure
 * of check-out, cancelling and remote commands.
 */
package com.belleto.youcab.callback;

import com.belleto.youcab.api.model.CostInfo;

public interface CarControlListener {

    void onCostPriceChange(CostInfo costPrice);

    void onCheckOutFail(String errorCode);

    void cancelReserveCarFail(String errorCode);

    void cancelReserveCarSuccess(String surveyPageUrl);

    void onRemoteControlFail(String command, String errorCode);

    void onRemoteControlSuccess(String command);

    void onCheckOutSuccess(String orderPay);
}
