/*
 * Bean for the running cost of a ride. getPrice returns totalPrice, getDistance returns useKm and
 * getDurationMillis returns useTime.
 */
package com.belleto.youcab.api.model;

/** Running cost of a ride in use. */
public class CostInfo {
    private float totalPrice;
    /**
     * perKm and perMin have setters only, so they are stored but never read back.
     */
    private float perKm;
    private float perMin;
    private int useKm;
    private long useTime;
    /**
     * Remaining range as a string, as received.
     */
    private String xkm;

    public void setTotalPrice(float totalPrice) {
        this.totalPrice = totalPrice;
    }

    public float getPrice() {
        return totalPrice;
    }

    public void setPerKm(float perKm) {
        this.perKm = perKm;
    }

    public void setPerMin(float perMin) {
        this.perMin = perMin;
    }

    public void setUseKm(int useKm) {
        this.useKm = useKm;
    }

    public int getDistance() {
        return useKm;
    }

    public void setUseTime(long useTime) {
        this.useTime = useTime;
    }

    public long getDurationMillis() {
        return useTime;
    }

    public void setXkm(String xkm) {
        this.xkm = xkm;
    }

    public String getRemainingMileage() {
        return xkm;
    }
}
