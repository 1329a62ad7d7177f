// Stand-in for the AMap SDK's camera move: a new centre, zoom or box for AMap.moveCamera.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/**
 * A camera change; a null part leaves that part of the camera as it is. Made by
 * {@link CameraUpdateFactory}.
 */
public class CameraUpdate {
    final LatLng target;
    final Float zoom;
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }
}
