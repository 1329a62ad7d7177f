// Stand-in for the AMap SDK's style of the "my location" dot: kept as set; the map reads the interval.
package com.amap.api.maps.model;

/**
 * How and how often the map shows the device's location.
 */
public class MyLocationStyle {
    /** Keeps locating; the map neither follows nor turns with the device. */
    public static final int LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER = 5;

    private int strokeColor;
    private float strokeWidth;
    private int radiusFillColor;
    private long interval = 1000;
    private BitmapDescriptor myLocationIcon;
    private int myLocationType = LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER;
    private boolean showMyLocation = true;

    public MyLocationStyle strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        this.radiusFillColor = color;
        return this;
    }

    /**
     * Milliseconds between two location reports.
     */
    public MyLocationStyle interval(long interval) {
        this.interval = interval;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        this.myLocationIcon = icon;
        return this;
    }

    /**
     * The type is stored but the map never reads it, so the camera never follows or centres on the
     * device, unlike in the SDK.
     */
    public MyLocationStyle myLocationType(int type) {
        this.myLocationType = type;
        return this;
    }

    /**
     * Whether the dot is shown; the location is reported either way.
     */
    public MyLocationStyle showMyLocation(boolean show) {
        this.showMyLocation = show;
        return this;
    }
}
