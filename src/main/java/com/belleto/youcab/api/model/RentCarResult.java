/*
 * Holds the rent reply: a status string and an orderId.
 */
package com.belleto.youcab.api.model;

/** Reply of /rentCar. */
public class RentCarResult {
    private String status;
    private String orderId;

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns status under the name getResult.
     */
    public String getResult() {
        return status;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }
}
