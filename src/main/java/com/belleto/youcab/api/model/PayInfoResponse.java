/*
 * Carries a status string, fee figures, a PayInfo and an OrderDetail. Only status, payInfo and
 * orderDetail can be read back, because the fee fields have setters only.
 */
package com.belleto.youcab.api.model;

/** Reply of /payOrder: the order's fees and its payment order. */
public class PayInfoResponse {
    private String status;
    private int payType;
    private float fee;
    private float perKm;
    private float perMin;
    private long costTime;
    private int mileage;
    private PayInfo payInfo;
    private OrderDetail orderDetail;

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns status under the name getCode.
     */
    public String getCode() {
        return status;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setFee(float fee) {
        this.fee = fee;
    }

    public void setPerKm(float perKm) {
        this.perKm = perKm;
    }

    public void setPerMin(float perMin) {
        this.perMin = perMin;
    }

    public void setCostTime(long costTime) {
        this.costTime = costTime;
    }

    public void setMileage(int mileage) {
        this.mileage = mileage;
    }

    public void setPayInfo(PayInfo payInfo) {
        this.payInfo = payInfo;
    }

    public PayInfo getPayInfo() {
        return payInfo;
    }

    /**
     * This class declares no setter for orderDetail, so this returns null unless the field is
     * filled without one.
     */
    public OrderDetail getOrderDetail() {
        return orderDetail;
    }
}
