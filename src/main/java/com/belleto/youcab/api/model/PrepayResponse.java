/*
 * Holds the offence prepay reply: a status, a fee, a payType and the PayInfo to pay with.
 */
package com.belleto.youcab.api.model;

/** Reply of /payOffence: the payment order for an offence fee. */
public class PrepayResponse {
    private String status;
    private float fee;
    private int payType;
    private PayInfo payInfo;

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns the status as a string. fee and payType have setters only, so only status and
     * payInfo can be read back.
     */
    public String getStatus() {
        return status;
    }

    public void setFee(float fee) {
        this.fee = fee;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setPayInfo(PayInfo payInfo) {
        this.payInfo = payInfo;
    }

    public PayInfo getPayInfo() {
        return payInfo;
    }
}
