// Stand-in for the AMap SDK's marker: a point with an icon that the map keeps; nothing is drawn.
package com.amap.api.maps.model;

import java.util.List;

/**
 * A marker on the map. It stays in its map's list until {@link #remove()}.
 */
public class Marker {
    private final List<? super Marker> owner;
    private final LatLng position;
    private final BitmapDescriptor icon;

    /**
     * Made by the map, which passes the list it keeps its markers in.
     */
    public Marker(MarkerOptions options, List<? super Marker> owner) {
        // Nothing is drawn; only the position and icon are kept.
        this.owner = owner;
        this.position = options.position;
        this.icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void remove() {
        owner.remove(this);
    }
}
