/*
 * Stores a return area's id and its polygon corners as AMap LatLng points.
 */
package com.belleto.youcab.api.model;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;

/** A return area: its id and the corners of its polygon. */
public class ReturnAreaInfo {
    /**
     * areaId has a setter only, so it cannot be read back through this class.
     */
    private int areaId;
    private ArrayList<LatLng> coordinates;

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public void setCoordinates(ArrayList<LatLng> coordinates) {
        this.coordinates = coordinates;
    }

    /**
     * Returns the list itself, in the order received; nothing here closes the polygon or checks
     * that it has at least three corners.
     */
    public ArrayList<LatLng> getCoordinates() {
        return coordinates;
    }
}
