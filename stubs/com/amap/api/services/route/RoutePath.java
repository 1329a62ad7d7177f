// Stand-in for the AMap search SDK's common part of a route: its points, length and duration.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

/**
 * A route from start to target: the points along it, its length in metres and its time in seconds.
 */
public class RoutePath {
    private final List<LatLonPoint> polyline;
    private final float distance;
    private final long duration;

    RoutePath(List<LatLonPoint> polyline, float distance, long duration) {
        this.polyline = polyline;
        this.distance = distance;
        this.duration = duration;
    }

    public List<LatLonPoint> getPolyline() {
        return polyline;
    }

    public float getDistance() {
        return distance;
    }

    public long getDuration() {
        return duration;
    }
}
