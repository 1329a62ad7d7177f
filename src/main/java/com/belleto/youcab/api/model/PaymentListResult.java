/*
 * Wraps the payment list reply: a status string and the list of Payment options.
 */
package com.belleto.youcab.api.model;

import java.util.ArrayList;

/** Reply of the payment list query. */
public class PaymentListResult {
    private String status;
    private ArrayList<Payment> payments;

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setPayments(ArrayList<Payment> payments) {
        this.payments = payments;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that changes it changes this result.
     */
    public ArrayList<Payment> getPayments() {
        return payments;
    }
}
