/*
 * Holds the check-out figures of a ride, set field by field, and reads some of them back through
 * getters whose names differ from the fields: getFeeTime reads costTime, getFeeTotal reads fee,
 * getFeeDistance reads mileage, getFeeDistanceUnit reads perKm and getFeeTimeUnit reads perMin.
 * orderId, payType, status and orderDetail have setters only, so this class never reads them back.
 */
package com.belleto.youcab.api.model;

/** Fees of a finished ride awaiting payment. */
public class OrderCheckOutInfo {
    private String orderId;
    private int payType;
    private long costTime;
    private float fee;
    private int mileage;
    private float perKm;
    private float perMin;
    private int status;
    private OrderDetail orderDetail;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setCostTime(long costTime) {
        this.costTime = costTime;
    }

    public long getFeeTime() {
        return costTime;
    }

    public void setFee(float fee) {
        this.fee = fee;
    }

    public float getFeeTotal() {
        return fee;
    }

    public void setMileage(int mileage) {
        this.mileage = mileage;
    }

    public int getFeeDistance() {
        return mileage;
    }

    public void setPerKm(float perKm) {
        this.perKm = perKm;
    }

    public float getFeeDistanceUnit() {
        return perKm;
    }

    public void setPerMin(float perMin) {
        this.perMin = perMin;
    }

    public float getFeeTimeUnit() {
        return perMin;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setOrderDetail(OrderDetail orderDetail) {
        this.orderDetail = orderDetail;
    }
}
