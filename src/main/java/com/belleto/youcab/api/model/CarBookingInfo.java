/*
 * Bean for one booking. Besides plain accessors it computes getTimeUntilChargeNotice from two
 * countdowns.
 */
package com.belleto.youcab.api.model;

/** Booking made by /carBooking: status, order, countdowns and the charge notice. */
public class CarBookingInfo {
    private int bookStatus;
    private String orderId;
    private long countdown;
    private int orderType;
    /**
     * Has no getter of its own; it is read only through getTimeUntilChargeNotice.
     */
    private long autoChargingCountdown;
    private String autoChargingNotice;

    public void setBookStatus(int bookStatus) {
        this.bookStatus = bookStatus;
    }

    /**
     * Returns bookStatus under the name getStatus.
     */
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

    public long getCountdown() {
        return countdown;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setAutoChargingCountdown(long autoChargingCountdown) {
        this.autoChargingCountdown = autoChargingCountdown;
    }

    public void setAutoChargingNotice(String autoChargingNotice) {
        this.autoChargingNotice = autoChargingNotice;
    }

    public String getAutoChargingNotice() {
        return autoChargingNotice;
    }

    /**
     * countdown less autoChargingCountdown: the time left until the charge notice is due.
     * CarControlManager takes countdown less this, the auto-charging countdown.
     */
    public long getTimeUntilChargeNotice() {
        // Example: countdown 900 and autoChargingCountdown 300 give 600, in whatever unit both
        // fields use. When the auto-charging value is larger, the result is negative.
        return countdown - autoChargingCountdown;
    }
}
