// Stand-in for the AMap search SDK's walking route (one straight step here).
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.Collections;
import java.util.List;

/**
 * A walking route; its one step covers the whole path.
 */
public class WalkPath extends RoutePath {
    WalkPath(List<LatLonPoint> polyline, float distance, long duration) {
        super(polyline, distance, duration);
    }

    public List<WalkStep> getSteps() {
        return Collections.singletonList(new WalkStep(this));
    }
}
