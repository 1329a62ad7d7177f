package com.belleto.youcab.api.model;

/** Booking made by /carBooking: status, order, countdowns and the charge notice. */
public class CarBookingInfo {
    private int bookStatus;
    private String orderId;
    private long countdown;
    private int orderType;
    private long autoChargingCountdown;
    private String autoChargingNotice;

    public void setBookStatus(int bookStatus) {
        this.bookStatus = bookStatus;
    }

    public int getStatus() {
        return bookStatus;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setCountdown(long countdown) {
        this.countdown = countdown;
    }

    public long getServerTime() {
        return countdown;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public int getCarStatus() {
        return orderType;
    }

    public void setAutoChargingCountdown(long autoChargingCountdown) {
        this.autoChargingCountdown = autoChargingCountdown;
    }

    public void setAutoChargingNotice(String autoChargingNotice) {
        this.autoChargingNotice = autoChargingNotice;
    }

    public String getOrderNo() {
        return autoChargingNotice;
    }

    /**
     * The reply has no start time: countdown less autoChargingCountdown makes the remaining time
     * CarControlManager works out (countdown less this) the auto-charging countdown.
     */
    public long getStartTime() {
        return countdown - autoChargingCountdown;
    }
}
