/*
 * Receives the result of a parked-car search: the car list, or an error code.
 */
package com.belleto.youcab.callback;

import com.belleto.youcab.api.model.CarInfo;

import java.util.ArrayList;

public interface QueryCarsCallback {

    void onQueryCarsFail(String errorCode);

    void onQueryCarsSuccess(ArrayList<CarInfo> carInfos);
}
