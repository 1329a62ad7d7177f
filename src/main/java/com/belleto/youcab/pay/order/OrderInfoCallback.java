/*
 * Receives the result of an order detail lookup: the order, or an error code.
 */
package com.belleto.youcab.pay.order;

import com.belleto.youcab.api.model.OrderDetail;

public interface OrderInfoCallback {

    void onOrderInfo(OrderDetail order);

    void onFail(String errorCode);
}
