/*
 * Told whether a car reservation succeeded; failures carry an error code.
 */
package com.belleto.youcab.callback;

public interface ReserveCarCallback {
    void onReserveSuccess();

    void onReserveFail(String errorCode);

}
