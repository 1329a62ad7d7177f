/*
 * Carries a top-up payment order in two forms, a PayInfo and the orderInfo string, alongside a
 * status; fee has only a setter.
 */
package com.belleto.youcab.api.model;

/** Reply of /submitPaymentOrder: the payment order for a top-up. */
public class RechargeOrderResponse {
    private String status;
    private float fee;
    private PayInfo payInfo;
    /** The signed order string an Alipay top-up hands to the Alipay SDK. */
    private String orderInfo;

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

    /**
     * Returns the PayInfo as set. Nothing here ties it to orderInfo, so the caller picks which of
     * the two to use.
     */
    public PayInfo getPayInfo() {
        return payInfo;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    public String getOrderInfo() {
        return orderInfo;
    }
}
