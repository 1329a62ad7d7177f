// Stand-in for the AMap SDK's polygon: an area the map keeps; nothing is drawn.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An area added to the map; {@link #remove()} takes it off.
 */
public class Polygon {
    private final List<? super Polygon> owner;
    private final List<LatLng> points;

    /**
     * Colours and stroke are dropped; nothing is drawn.
     */
    public Polygon(PolygonOptions options, List<? super Polygon> owner) {
        this.owner = owner;
        this.points = new ArrayList<>(options.points);
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void remove() {
        owner.remove(this);
    }
}
