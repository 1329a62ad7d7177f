// Stand-in for the AMap SDK's map object. Nothing is rendered: it keeps what the app puts on the
// map, the camera, the style flags and the listeners, and reports the device's location from
// Android's LocationManager (last fix, GPS then network) to the location listener.
package com.amap.api.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map behind a {@link MapView}.
 */
public class AMap {
    private static final float MIN_ZOOM = 3;
    private static final float MAX_ZOOM = 20;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 10;
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private boolean myLocationEnabled;
    private boolean active = true;
    private boolean mapCustomEnabled;
    private String customMapStylePath;
    private boolean mapTextShown = true;
    private boolean indoorMapShown;
    private OnMarkerClickListener markerClickListener;
    private OnMyLocationChangeListener myLocationChangeListener;

    /** Reports the last fix, then comes again after the style's interval. */
    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            Location fix = lastFix();
            if (fix != null && myLocationChangeListener != null) {
                myLocationChangeListener.onMyLocationChange(fix);
            }
            handler.postDelayed(this, myLocationStyle.getInterval());
        }
    };

    AMap(View view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Only the stored centre and zoom change, with no animation and nothing drawn, unlike the SDK,
     * which moves the rendered map.
     */
    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            LatLngBounds b = update.bounds;
            target = new LatLng((b.southwest.latitude + b.northeast.latitude) / 2,
                    (b.southwest.longitude + b.northeast.longitude) / 2);
            zoom = fitZoom(b, update.padding);
        }
        if (update.target != null) {
            target = update.target;
        }
        if (update.zoom != null) {
            zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
        }
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, circles);
        circles.add(circle);
        return circle;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options, polygons);
        polygons.add(polygon);
        return polygon;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    /**
     * The markers now on the map, in the order they were added.
     */
    public List<Marker> getMapScreenMarkers() {
        // Returns every marker still on the map, on screen or not, whereas the SDK returns only
        // the markers inside the visible area of the map.
        return new ArrayList<>(markers);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /**
     * Test hook (there is no renderer to tap): hands a marker on the map to the click listener, as
     * a tap on it would. Returns whether the listener consumed the tap.
     */
    public boolean performMarkerClick(Marker marker) {
        return markers.contains(marker) && markerClickListener != null
                && markerClickListener.onMarkerClick(marker);
    }

    /**
     * While enabled (and the view not paused) the location listener gets the last fix at once and
     * then after each interval of the location style.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        updateLocating();
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    /**
     * This and the three switches below are only stored and nothing reads them, while the SDK
     * redraws the map with the custom style, labels or indoor floors.
     */
    public void setMapCustomEnable(boolean enabled) {
        mapCustomEnabled = enabled;
    }

    public void setCustomMapStylePath(String path) {
        customMapStylePath = path;
    }

    public void showMapText(boolean show) {
        mapTextShown = show;
    }

    public void showIndoorMap(boolean show) {
        indoorMapShown = show;
    }

    /** Called by the view's onResume (true) and onPause/onDestroy (false). */
    void setActive(boolean active) {
        this.active = active;
        updateLocating();
    }

    private void updateLocating() {
        handler.removeCallbacks(locate);
        if (myLocationEnabled && active) {
            handler.post(locate);
        }
    }

    /**
     * Reads only the last fix Android has cached and never asks for a new one, so with no cached
     * fix the listener hears nothing; the SDK locates the device with its own location service and
     * reports fresh fixes.
     */
    private Location lastFix() {
        LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null) {
                    return fix;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission, or no such provider: try the next one
            }
        }
        return null;
    }

    /** Web Mercator zoom at which the box fills the view less the padding (256-pixel tiles). */
    private float fitZoom(LatLngBounds b, int padding) {
        int width = view.getWidth() - 2 * padding;
        int height = view.getHeight() - 2 * padding;
        double lngSpan = (b.northeast.longitude - b.southwest.longitude) / 360;
        double latSpan = (mercatorY(b.northeast.latitude) - mercatorY(b.southwest.latitude)) / (2 * Math.PI);
        if (width <= 0 || height <= 0 || (lngSpan <= 0 && latSpan <= 0)) {
            return zoom;
        }
        double z = Math.min(Math.log(width / 256.0 / lngSpan), Math.log(height / 256.0 / latSpan)) / Math.log(2);
        return (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
    }

    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }
}
