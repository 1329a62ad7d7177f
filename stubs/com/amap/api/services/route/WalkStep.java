// Stand-in for the AMap search SDK's step of a walking route.
package com.amap.api.services.route;

/**
 * A stretch of a walking route, with the points, length and time of that stretch.
 */
public class WalkStep extends RoutePath {
    WalkStep(RoutePath part) {
        super(part.getPolyline(), part.getDistance(), part.getDuration());
    }
}
