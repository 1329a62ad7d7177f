// Stand-in for the AMap search SDK's step of a driving route.
package com.amap.api.services.route;

/**
 * A stretch of a driving route, with the points, length and time of that stretch.
 */
public class DriveStep extends RoutePath {
    DriveStep(RoutePath part) {
        super(part.getPolyline(), part.getDistance(), part.getDuration());
    }
}
