/*
 * Holds only the status string of the payment result reply.
 */
package com.belleto.youcab.api.model;

/** Reply of the payment result query. */
public class PayResponse {
    private String status;

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
