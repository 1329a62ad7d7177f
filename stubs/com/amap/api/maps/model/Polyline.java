// Stand-in for the AMap SDK's line: a path the map keeps; nothing is drawn.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A line added to the map; {@link #remove()} takes it off.
 */
public class Polyline {
    private final List<? super Polyline> owner;
    private final List<LatLng> points;

    /**
     * Width and colour are dropped; nothing is drawn.
     */
    public Polyline(PolylineOptions options, List<? super Polyline> owner) {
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
