// Stand-in for the AMap SDK's line settings: the points, width and colour of a line to add.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Chainable settings read by {@code AMap.addPolyline}.
 */
public class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();
    float width;
    int color;

    public PolylineOptions addAll(Iterable<LatLng> newPoints) {
        for (LatLng point : newPoints) {
            points.add(point);
        }
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }
}
