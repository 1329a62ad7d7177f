/*
 * Wraps the order-info reply: a status string and the OrderDetail it carries.
 */
package com.belleto.youcab.api.model;

/** Reply of /getOrderInfoById. */
public class OrderInfoResult {
    private String status;
    private OrderDetail orderDetail;

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns the status string under the name getResult; no comparison or parsing happens here.
     */
    public String getResult() {
        return status;
    }

    public void setOrderDetail(OrderDetail orderDetail) {
        this.orderDetail = orderDetail;
    }

    public OrderDetail getOrderDetail() {
        return orderDetail;
    }
}
