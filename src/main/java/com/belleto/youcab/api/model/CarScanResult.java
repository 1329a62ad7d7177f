/*
 * Bean for one scan reply: the scanned car, the user and a status string.
 */
package com.belleto.youcab.api.model;

/** Reply of /queryCarStatus: the scanned car and the user. */
public class CarScanResult {
    private String status;
    private CarInfo carInfo;
    private UserInfo userInfo;

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns the status string under the name getCode, so it is compared as text, not as an int.
     */
    public String getCode() {
        return status;
    }

    public void setCarInfo(CarInfo carInfo) {
        this.carInfo = carInfo;
    }

    public CarInfo getCarInfo() {
        return carInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * The user comes back together with the car, so one reply covers both.
     */
    public UserInfo getUserInfo() {
        return userInfo;
    }
}
