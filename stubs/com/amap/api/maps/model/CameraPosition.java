// Stand-in for the AMap SDK's camera position: where the map looks and at which zoom level.
package com.amap.api.maps.model;

/**
 * The centre of the map and its zoom level.
 */
public class CameraPosition {
    public final LatLng target;
    /**
     * No tilt or bearing, which the SDK's camera position also carries.
     */
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
