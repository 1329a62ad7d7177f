/*
 * Stores one parking lot's fields as received and reads them back, with the position coming out as
 * getLatitude from lat and getLongitude from lng.
 */
package com.belleto.youcab.api.model;

/** A parking lot: name, address, position, radius and distance. */
public class ParkingInfo {
    /**
     * id has a setter but no getter, so a lot cannot be identified through this class once built.
     */
    private int id;
    private String name;
    private String address;
    private double distance;
    private double lat;
    private double lng;
    private int radius;

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    /**
     * distance and radius are returned exactly as set; nothing here computes a distance from lat
     * and lng or converts units.
     */
    public double getDistance() {
        return distance;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLatitude() {
        return lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getLongitude() {
        return lng;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getRadius() {
        return radius;
    }
}
