/*
 * Builds the points of a driving route once in the constructor, then draws, erases and frames them
 * on the map on demand. The constructor splits the path into per-step point lists chained end to
 * start. It also collects the first point of each step as a node and copies any through points.
 * addToMap draws one polyline per list plus markers and clears earlier drawings first.
 * removeFromMap takes off what the last addToMap added, and zoomToSpan fits the camera to every
 * route and through point.
 */
package com.belleto.youcab.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;
import com.belleto.youcab.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a driving route from the start through every step of the path to the target, with an
 * optional marker where each step begins and at each through point.
 */
public class DriveRouteOverlay {
    private static final int LINE_COLOR = Color.rgb(3, 145, 255);
    /**
     * With a colourful line the steps take these colours in turn, so each step stands apart.
     */
    private static final int[] STEP_COLORS = {Color.rgb(3, 145, 255), Color.rgb(76, 175, 80), Color.rgb(255, 152, 0)};
    private static final int ZOOM_PADDING_DP = 60;

    private Context context;
    private AMap aMap;
    /**
     * One list of points per step; the start joins the first and the target the last.
     */
    private final ArrayList<ArrayList<LatLng>> stepLines = new ArrayList<ArrayList<LatLng>>();
    /**
     * The first point each step brings from its own polyline, where that step's marker goes; a
     * step with no polyline points adds none.
     */
    private final ArrayList<LatLng> nodes = new ArrayList<LatLng>();
    private final ArrayList<LatLng> throughPoints = new ArrayList<LatLng>();
    /**
     * Handles of the lines and markers now on the map, kept so removeFromMap can take them off
     * again.
     */
    private final ArrayList<Polyline> polylines = new ArrayList<Polyline>();
    private final ArrayList<Marker> markers = new ArrayList<Marker>();
    private boolean nodeIconVisible = true;
    private boolean colorfulLine = false;

    /**
     * throughPoints may be null.
     */
    public DriveRouteOverlay(Context context, AMap aMap, DrivePath path, LatLonPoint start,
                             LatLonPoint target, List<LatLonPoint> throughPoints) {
        this.context = context;
        this.aMap = aMap;
        // last carries the end of the previous step, so each step's line starts where the previous
        // one ended and the route has no gaps; it begins at the route start.
        LatLng last = toLatLng(start);
        if (path.getSteps() != null) {
            for (DriveStep step : path.getSteps()) {
                ArrayList<LatLng> line = new ArrayList<LatLng>();
                line.add(last);
                if (step.getPolyline() != null) {
                    for (LatLonPoint point : step.getPolyline()) {
                        line.add(toLatLng(point));
                    }
                }
                // Index 0 is the carried-over point, so index 1 is the step's own first point; a
                // step without points has size 1 and gets no node.
                if (line.size() > 1) {
                    nodes.add(line.get(1));
                }
                // For a step with no points this stays the previous end, so the chain is unbroken.
                last = line.get(line.size() - 1);
                stepLines.add(line);
            }
        }
        // A closing two-point segment joins the end of the last step to the target; with no steps
        // at all it runs straight from start to target.
        ArrayList<LatLng> end = new ArrayList<LatLng>();
        end.add(last);
        end.add(toLatLng(target));
        stepLines.add(end);
        if (throughPoints != null) {
            for (LatLonPoint point : throughPoints) {
                this.throughPoints.add(toLatLng(point));
            }
        }
    }

    private static LatLng toLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    public void setNodeIconVisible(boolean visible) {
        nodeIconVisible = visible;
    }

    public void setColorfulLine(boolean colorful) {
        colorfulLine = colorful;
    }

    public void addToMap() {
        // Clearing first keeps repeated calls from stacking duplicate lines and markers on the
        // map.
        removeFromMap();
        for (int i = 0; i < stepLines.size(); i++) {
            // The colours cycle by index, and the closing target segment also takes its turn: with
            // three steps, indexes 0, 1, 2 are blue, green and orange, and the target segment at
            // index 3 gets 3 % 3 = 0, blue again.
            int color = colorfulLine ? STEP_COLORS[i % STEP_COLORS.length] : LINE_COLOR;
            polylines.add(aMap.addPolyline(new PolylineOptions().addAll(stepLines.get(i)).width(12).color(color)));
        }
        // Both flags are read only here, so changing them shows on the next addToMap; through
        // point markers are drawn whatever nodeIconVisible says.
        if (nodeIconVisible) {
            for (LatLng node : nodes) {
                markers.add(aMap.addMarker(new MarkerOptions().position(node)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.route_node))));
            }
        }
        for (LatLng point : throughPoints) {
            markers.add(aMap.addMarker(new MarkerOptions().position(point)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.route_node))));
        }
    }

    /**
     * Removes the lines and markers this overlay drew.
     */
    public void removeFromMap() {
        for (Polyline polyline : polylines) {
            polyline.remove();
        }
        polylines.clear();
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }

    /**
     * Moves the camera so the whole route shows.
     */
    public void zoomToSpan() {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (ArrayList<LatLng> line : stepLines) {
            for (LatLng point : line) {
                builder.include(point);
            }
        }
        for (LatLng point : throughPoints) {
            builder.include(point);
        }
        // Converts the dp margin to pixels; at density 3.0 the 60 dp padding becomes 180 px.
        int padding = (int) (ZOOM_PADDING_DP * context.getResources().getDisplayMetrics().density);
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding));
    }
}
