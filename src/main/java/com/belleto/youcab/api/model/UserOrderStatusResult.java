/*
 * Holds the user's current order state as received: the order id, a booking flag, countdowns, the
 * order type, the car and the check-out figures. Several getters differ from their fields:
 * getOrderStatus reads isBook, getCar reads carParkingInfo and getCheckOutInfo reads
 * orderCheckOutInfo. bookTime and orderSource have setters only.
 */
package com.belleto.youcab.api.model;

/** Reply of /userOrderStatus: the user's current order and its car. */
public class UserOrderStatusResult {
    private String status;
    private String orderId;
    /**
     * isBook is a string, so callers compare it as text, not as a number or a boolean.
     */
    private String isBook;
    private String bookTime;
    /**
     * countdown and autoChargingCountdown are longs returned unchanged; their units are not fixed
     * by this class.
     */
    private long countdown;
    private int orderSource;
    private int orderType;
    private long autoChargingCountdown;
    private String autoChargingNotice;
    private CarInfo carParkingInfo;
    private OrderCheckOutInfo orderCheckOutInfo;

    public void setStatus(String status) {
        this.status = status;
    }

    public String getResult() {
        return status;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setIsBook(String isBook) {
        this.isBook = isBook;
    }

    public String getOrderStatus() {
        return isBook;
    }

    public void setBookTime(String bookTime) {
        this.bookTime = bookTime;
    }

    public void setCountdown(long countdown) {
        this.countdown = countdown;
    }

    public long getCountdown() {
        return countdown;
    }

    public void setOrderSource(int orderSource) {
        this.orderSource = orderSource;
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

    public long getAutoChargingCountdown() {
        return autoChargingCountdown;
    }

    public void setAutoChargingNotice(String autoChargingNotice) {
        this.autoChargingNotice = autoChargingNotice;
    }

    public String getAutoChargingNotice() {
        return autoChargingNotice;
    }

    public void setCarParkingInfo(CarInfo carParkingInfo) {
        this.carParkingInfo = carParkingInfo;
    }

    /**
     * Returns the CarInfo as set, or null when the reply had none, so callers need a null check.
     */
    public CarInfo getCar() {
        return carParkingInfo;
    }

    public void setOrderCheckOutInfo(OrderCheckOutInfo orderCheckOutInfo) {
        this.orderCheckOutInfo = orderCheckOutInfo;
    }

    public OrderCheckOutInfo getCheckOutInfo() {
        return orderCheckOutInfo;
    }
}
