/*
 * Bean for the nearby-cars reply: a status string read through getResult and the car list read
 * through getCars.
 */
package com.belleto.youcab.api.model;

import java.util.ArrayList;

/** Reply of /carParking: the cars near a point. */
public class CarParkingResult {
    private String status;
    private ArrayList<CarInfo> carParkings;

    public void setStatus(String status) {
        this.status = status;
    }

    public String getResult() {
        return status;
    }

    public void setCarParkings(ArrayList<CarInfo> carParkings) {
        this.carParkings = carParkings;
    }

    /**
     * The list is returned as held, so changes made by a caller show in this result. It is null
     * when the reply has no list.
     */
    public ArrayList<CarInfo> getCars() {
        return carParkings;
    }
}
