// Stand-in for the AMap SDK's factory of marker images.
package com.amap.api.maps.model;

/**
 * Makes {@link BitmapDescriptor}s.
 */
public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
