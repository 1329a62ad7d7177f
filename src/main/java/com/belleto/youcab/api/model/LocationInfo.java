/*
 * Bean for one coordinate pair; it has setters only.
 */
package com.belleto.youcab.api.model;

/** Car position reported with the running cost. */
public class LocationInfo {
    private double lat;
    private double lng;

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
