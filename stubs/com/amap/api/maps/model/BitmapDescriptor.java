// Stand-in for the AMap SDK's marker image handle: it names a drawable resource; nothing is drawn.
package com.amap.api.maps.model;

/**
 * An image for a marker or the location dot, given by its resource id.
 */
public class BitmapDescriptor {
    /**
     * Only the resource id is kept; the SDK decodes the image itself.
     */
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
