/*
 * Collects a walking route into one point list at construction, from the start through every
 * step's polyline to the target, and draws it as a single polyline. addToMap clears any earlier
 * line before drawing, and focus fits the camera to all the points. clear removes the line and
 * forgets its handle, so calling it repeatedly does no harm.
 */
package com.belleto.youcab.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;

import java.util.ArrayList;

/**
 * Draws a walking route as one line from the start through every step of the path to the target.
 */
public class WalkRouteOverlay {
    private static final int LINE_COLOR = Color.rgb(3, 145, 255);
    /**
     * Space in dp kept between the route and the map edge by focus().
     */
    private static final int FOCUS_PADDING_DP = 60;

    private Context context;
    private AMap aMap;
    /**
     * Always holds at least the start and the target, so focus has points to bound even when the
     * path has no steps.
     */
    private final ArrayList<LatLng> points = new ArrayList<LatLng>();
    /**
     * Handle of the drawn line, or null when nothing is drawn.
     */
    private Polyline polyline;

    public WalkRouteOverlay(Context context, AMap aMap, WalkPath path, LatLonPoint start, LatLonPoint target) {
        this.context = context;
        this.aMap = aMap;
        points.add(new LatLng(start.getLatitude(), start.getLongitude()));
        if (path.getSteps() != null) {
            for (WalkStep step : path.getSteps()) {
                if (step.getPolyline() != null) {
                    for (LatLonPoint point : step.getPolyline()) {
                        points.add(new LatLng(point.getLatitude(), point.getLongitude()));
                    }
                }
            }
        }
        points.add(new LatLng(target.getLatitude(), target.getLongitude()));
    }

    public void addToMap() {
        // Clearing first means calling addToMap twice leaves one line, not two.
        clear();
        polyline = aMap.addPolyline(new PolylineOptions().addAll(points).width(12).color(LINE_COLOR));
    }

    /**
     * Moves the camera so the whole route shows.
     */
    public void focus() {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng point : points) {
            builder.include(point);
        }
        // Converts the dp margin to pixels; at density 2.0 the padding is 120 px.
        int padding = (int) (FOCUS_PADDING_DP * context.getResources().getDisplayMetrics().density);
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding));
    }

    /**
     * Removes the route from the map.
     */
    public void clear() {
        if (polyline != null) {
            polyline.remove();
            // Nulling the handle makes a second clear do nothing.
            polyline = null;
        }
    }
}
