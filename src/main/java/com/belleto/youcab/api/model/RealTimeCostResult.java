/*
 * Wraps the live cost reply: a status string with a CostInfo and a LocationInfo, each returned as
 * set.
 */
package com.belleto.youcab.api.model;

/** Reply of /realTimeCost. */
public class RealTimeCostResult {
    private String status;
    private CostInfo costInfo;
    private LocationInfo locationInfo;

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns status under getResult. costInfo and locationInfo are independent, so either can be
     * null while the other is set.
     */
    public String getResult() {
        return status;
    }

    public void setCostInfo(CostInfo costInfo) {
        this.costInfo = costInfo;
    }

    public CostInfo getCostInfo() {
        return costInfo;
    }

    public void setLocationInfo(LocationInfo locationInfo) {
        this.locationInfo = locationInfo;
    }

    public LocationInfo getLocationInfo() {
        return locationInfo;
    }
}
