// Stand-in for the AMap SDK's marker settings: position and icon of a marker to add.
package com.amap.api.maps.model;

/**
 * Chainable settings read by {@code AMap.addMarker}.
 */
public class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
