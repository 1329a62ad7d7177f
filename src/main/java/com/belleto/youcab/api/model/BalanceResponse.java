/*
 * Bean holding the deposit reply: a status string and the deposit as a float.
 */
package com.belleto.youcab.api.model;

/** Reply of the deposit info query: status and the deposit held. */
public class BalanceResponse {
    private String status;
    /**
     * A float, so amounts in cents may not be exact; round before showing them.
     */
    private float deposit;

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setDeposit(float deposit) {
        this.deposit = deposit;
    }

    public float getDeposit() {
        return deposit;
    }
}
