// Stand-in for the AMap search SDK's driving route (one straight step here).
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.Collections;
import java.util.List;

/**
 * A driving route; its one step covers the whole path.
 */
public class DrivePath extends RoutePath {
    DrivePath(List<LatLonPoint> polyline, float distance, long duration) {
        super(polyline, distance, duration);
    }

    /**
     * One step for the whole path; the SDK splits a route by road.
     */
    public List<DriveStep> getSteps() {
        return Collections.singletonList(new DriveStep(this));
    }
}
