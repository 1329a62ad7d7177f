/*
 * Bean for one car as the server lists it. Several getters rename their fields: getSeats,
 * getCarImageUrl, getWalkingDistance, getRemainingMileage and getReserveStatus. Identity rests on
 * carId alone, so copies of the same car from different replies count as one in sets and list
 * lookups.
 */
package com.belleto.youcab.api.model;

/** A rentable car. Two cars are equal when their carId is. */
public class CarInfo {
    private int carId;
    /**
     * sn has a setter and no getter, so it is stored but never read back.
     */
    private String sn;
    private String brand;
    private String model;
    private String seatNumber;
    private String plateNumber;
    private String picture;
    private String address;
    /**
     * A string as received, shown through getWalkingDistance, not a number to compute with.
     */
    private String distance;
    /**
     * The position comes back through getLatitude and getLongitude.
     */
    private double lat;
    private double lng;
    private String xkm;  // remaining range; /queryCarStatus calls it mileage
    private String perKm;  // price per km; /queryCarStatus calls it kmPrice
    private String perMin;  // price per minute; /queryCarStatus calls it timePrice
    private int status;  // 0 = free

    public void setCarId(int carId) {
        this.carId = carId;
    }

    public int getCarId() {
        return carId;
    }

    public void setSn(String sn) {
        this.sn = sn;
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

    public void setSeatNumber(String seatNumber) {
        this.seatNumber = seatNumber;
    }

    public String getSeats() {
        return seatNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getCarImageUrl() {
        return picture;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getWalkingDistance() {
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

    public void setXkm(String xkm) {
        this.xkm = xkm;
    }

    public String getRemainingMileage() {
        return xkm;
    }

    public void setPerKm(String perKm) {
        this.perKm = perKm;
    }

    public String getPerKm() {
        return perKm;
    }

    public void setPerMin(String perMin) {
        this.perMin = perMin;
    }

    public String getPerMin() {
        return perMin;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getReserveStatus() {
        return status;
    }

    @Override
    public boolean equals(Object o) {
        // Compares only carId: two objects with different plates or prices but the same id are
        // equal. instanceof also makes null unequal.
        return o instanceof CarInfo && ((CarInfo) o).carId == carId;
    }

    @Override
    public int hashCode() {
        // Returns carId itself, which keeps equal cars in the same hash bucket, as equals
        // requires.
        return carId;
    }
}
