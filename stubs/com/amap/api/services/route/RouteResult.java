// Stand-in for the AMap search SDK's common part of a route search answer: start and target.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

/**
 * The two points a route search was asked for.
 */
public class RouteResult {
    private final LatLonPoint startPos;
    private final LatLonPoint targetPos;

    RouteResult(LatLonPoint startPos, LatLonPoint targetPos) {
        this.startPos = startPos;
        this.targetPos = targetPos;
    }

    public LatLonPoint getStartPos() {
        return startPos;
    }

    public LatLonPoint getTargetPos() {
        return targetPos;
    }
}
