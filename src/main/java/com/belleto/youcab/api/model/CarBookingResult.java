/*
 * Bean pairing the booking status string with the CarBookingInfo it describes.
 */
package com.belleto.youcab.api.model;

/** Reply of /carBooking. */
public class CarBookingResult {
    private String status;
    private CarBookingInfo carBookingInfo;

    public void setStatus(String status) {
        this.status = status;
    }

    public String getResult() {
        return status;
    }

    public void setCarBookingInfo(CarBookingInfo carBookingInfo) {
        this.carBookingInfo = carBookingInfo;
    }

    /**
     * Null when the reply carries no booking object, for example on a failed booking.
     */
    public CarBookingInfo getBookingInfo() {
        return carBookingInfo;
    }
}
