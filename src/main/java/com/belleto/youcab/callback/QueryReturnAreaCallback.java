/*
 * Receives a return-area query's result: the area list, or an error code.
 */
package com.belleto.youcab.callback;

import com.belleto.youcab.api.model.ReturnAreaInfo;

import java.util.ArrayList;

public interface QueryReturnAreaCallback {

    void onQueryReturnAreaFail(String errorCode);

    void onQueryReturnAreaSuccess(ArrayList<ReturnAreaInfo> returnAreas);
}
