// Stand-in for the AMap SDK's circle: an area the map keeps; nothing is drawn.
package com.amap.api.maps.model;

import java.util.List;

/**
 * A circle added to the map; {@link #remove()} takes it off.
 */
public class Circle {
    private final List<? super Circle> owner;
    private final LatLng center;
    private final double radius;

    /**
     * Colours and stroke are not kept and nothing is drawn.
     */
    public Circle(CircleOptions options, List<? super Circle> owner) {
        this.owner = owner;
        this.center = options.center;
        this.radius = options.radius;
    }

    public LatLng getCenter() {
        return center;
    }

    /** The radius in metres. */
    public double getRadius() {
        return radius;
    }

    public void remove() {
        owner.remove(this);
    }
}
