/*
 * Receives an order status query result: the car, status and countdown, or an error code.
 */
package com.belleto.youcab.callback;

import com.belleto.youcab.api.model.CarInfo;

public interface QueryReserveCallback {

    void onQuerySuccess(CarInfo car, String status, long serverTime);

    void onQueryFail(String errorCode);
}
