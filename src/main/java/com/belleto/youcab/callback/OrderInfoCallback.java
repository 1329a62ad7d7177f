/*
 * Receives the outcome of an order detail query: the detail, or an error code.
 */
package com.belleto.youcab.callback;

import com.belleto.youcab.api.model.OrderDetail;

public interface OrderInfoCallback {
    void onQueryInfoSuccess(OrderDetail info);

    void onQueryInfoFail(String errorCode);
}
