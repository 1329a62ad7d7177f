/*
 * Bean for one order in the record list, with plain accessors. mileage, mileagePrice,
 * minutesPrice, perKm and perMin have setters only, so only the other fields can be shown from
 * this class.
 */
package com.belleto.youcab.api.model;

/** One order in the order record list. */
public class Order {
    private String orderId;
    /**
     * An int status code. Its values are set by the server.
     */
    private int status;
    /**
     * bookTime, beginTime and endTime are longs as received. Any date formatting happens where
     * they are shown.
     */
    private long bookTime;
    private long beginTime;
    private long endTime;
    private int mileage;
    /**
     * costTime is a long kept apart from the three times, so it is read as sent rather than
     * computed from them.
     */
    private long costTime;
    private double mileagePrice;
    private double minutesPrice;
    /**
     * price, like the other money fields, is a double, so exact cents need rounding before
     * display.
     */
    private double price;
    private double perKm;
    private double perMin;
    /**
     * An int code for the payment method. Its values are set by the server.
     */
    private int payType;
    private String brand;
    private String model;
    private String plateNumber;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setBookTime(long bookTime) {
        this.bookTime = bookTime;
    }

    public long getBookTime() {
        return bookTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setMileage(int mileage) {
        this.mileage = mileage;
    }

    public void setCostTime(long costTime) {
        this.costTime = costTime;
    }

    public long getCostTime() {
        return costTime;
    }

    public void setMileagePrice(double mileagePrice) {
        this.mileagePrice = mileagePrice;
    }

    public void setMinutesPrice(double minutesPrice) {
        this.minutesPrice = minutesPrice;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getPrice() {
        return price;
    }

    public void setPerKm(double perKm) {
        this.perKm = perKm;
    }

    public void setPerMin(double perMin) {
        this.perMin = perMin;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public int getPayType() {
        return payType;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getBrand() {
        return brand;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getModel() {
        return model;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public String getPlateNumber() {
        return plateNumber;
    }
}
