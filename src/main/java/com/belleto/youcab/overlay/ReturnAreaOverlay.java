/*
 * Draws the return areas as filled polygons and answers point-in-area questions against the same
 * list of areas. update removes the old polygons, keeps its own copy of the area list, and draws
 * only areas with at least three vertices. contains walks every stored area and tests the point
 * with an even-odd ray cast. The test reads the stored areas, not the drawn polygons, and only
 * update keeps the two in step.
 */
package com.belleto.youcab.overlay;

import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.belleto.youcab.api.model.ReturnAreaInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the areas where a car may be returned, one polygon per area, and tells whether a point
 * lies inside one of them.
 */
public class ReturnAreaOverlay {
    /**
     * Alpha 60 of 255 keeps the fill see-through so the map under an area still shows; the border
     * is more opaque at 200.
     */
    private static final int FILL_COLOR = Color.argb(60, 76, 175, 80);
    private static final int STROKE_COLOR = Color.argb(200, 56, 142, 60);

    private AMap aMap;
    private ArrayList<ReturnAreaInfo> areas = new ArrayList<ReturnAreaInfo>();
    private final ArrayList<Polygon> polygons = new ArrayList<Polygon>();

    public ReturnAreaOverlay(AMap aMap, ArrayList<ReturnAreaInfo> areas) {
        this.aMap = aMap;
        update(areas);
    }

    /**
     * Replaces the drawn areas with the given ones.
     */
    public void update(ArrayList<ReturnAreaInfo> areas) {
        for (Polygon polygon : polygons) {
            polygon.remove();
        }
        polygons.clear();
        // Copying means later changes to the caller's list do not change which areas contains
        // tests.
        this.areas = new ArrayList<ReturnAreaInfo>(areas);
        for (ReturnAreaInfo area : this.areas) {
            // A polygon needs three vertices; areas with fewer are not drawn, and isInside also
            // treats them as containing nothing.
            if (area.getCoordinates() != null && area.getCoordinates().size() >= 3) {
                polygons.add(aMap.addPolygon(new PolygonOptions()
                        .addAll(area.getCoordinates())
                        .fillColor(FILL_COLOR)
                        .strokeColor(STROKE_COLOR)
                        .strokeWidth(4)));
            }
        }
    }

    /**
     * True when the point lies inside any of the areas. A null point is inside none.
     */
    public boolean contains(LatLng point) {
        if (point == null) {
            return false;
        }
        for (ReturnAreaInfo area : areas) {
            if (isInside(point, area.getCoordinates())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Even-odd ray casting on plain latitude and longitude, which is exact enough at the size of a
     * parking area: a ray from the point toward growing longitude crosses the border an odd number
     * of times only when the point is inside.
     */
    private static boolean isInside(LatLng point, List<LatLng> vertices) {
        if (vertices == null || vertices.size() < 3) {
            return false;
        }
        boolean inside = false;
        // j trails i by one and starts at the last vertex, so the first pass handles the closing
        // edge from the last vertex to vertex 0 and each later pass the edge from vertex i-1 to i.
        for (int i = 0, j = vertices.size() - 1; i < vertices.size(); j = i++) {
            LatLng a = vertices.get(i);
            LatLng b = vertices.get(j);
            // An edge counts only when its ends lie on opposite sides of the point's latitude;
            // this also skips horizontal edges, so the division below never divides by zero.
            if ((a.latitude > point.latitude) != (b.latitude > point.latitude)) {
                // Longitude where the edge crosses the point's latitude, by linear interpolation;
                // for an edge from (0,0) to (2,4) and a point at latitude 1 this is 0 + 1 * 4 / 2
                // = 2.
                double crossLng = a.longitude + (point.latitude - a.latitude)
                        * (b.longitude - a.longitude) / (b.latitude - a.latitude);
                // Only crossings at greater longitude than the point flip the state; a point
                // exactly on the crossing is not counted.
                if (point.longitude < crossLng) {
                    inside = !inside;
                }
            }
        }
        return inside;
    }
}
