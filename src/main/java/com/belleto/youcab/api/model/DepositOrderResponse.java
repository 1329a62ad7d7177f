/*
 * Bean for a deposit order: a status string, the fee and the payment details.
 */
package com.belleto.youcab.api.model;

/** Reply of /deposit: the payment order for the deposit. */
public class DepositOrderResponse {
    private String status;
    /**
     * fee has a setter only, so it is stored but never read back.
     */
    private float fee;
    private PayInfo payInfo;

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setFee(float fee) {
        this.fee = fee;
    }

    public void setPayInfo(PayInfo payInfo) {
        this.payInfo = payInfo;
    }

    public PayInfo getPayInfo() {
        return payInfo;
    }
}
