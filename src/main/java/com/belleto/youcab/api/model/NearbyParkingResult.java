/*
 * Bean for the nearby parking reply. getCode returns the status string.
 */
package com.belleto.youcab.api.model;

import java.util.ArrayList;

/** Reply of the nearby parking lot query. */
public class NearbyParkingResult {
    private String status;
    private ArrayList<ParkingInfo> parkingList;

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCode() {
        return status;
    }

    public void setParkingList(ArrayList<ParkingInfo> parkingList) {
        this.parkingList = parkingList;
    }

    /**
     * Returned as held, so changes made by a caller show in this result. It is null when the reply
     * has no list.
     */
    public ArrayList<ParkingInfo> getParkingList() {
        return parkingList;
    }
}
