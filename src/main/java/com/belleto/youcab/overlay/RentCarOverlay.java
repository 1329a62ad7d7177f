/*
 * Keeps one marker per car on the map, in the same order as the list last passed to update.
 * Because of that order, findCarIndex can map a tapped marker back to its list index. update
 * always clears the previous markers before drawing, which keeps the marker list and the car list
 * index-aligned.
 */
package com.belleto.youcab.overlay;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.belleto.youcab.R;
import com.belleto.youcab.api.model.CarInfo;

import java.util.ArrayList;

/**
 * One map marker per rentable car, in list order. The selected car gets its own icon.
 */
public class RentCarOverlay {
    private AMap aMap;
    /**
     * Index i holds the marker of car i in the last list drawn; findCarIndex depends on this
     * alignment.
     */
    private final ArrayList<Marker> markers = new ArrayList<Marker>();

    /**
     * Draws the cars with no selection.
     */
    public RentCarOverlay(AMap aMap, ArrayList<CarInfo> carInfos) {
        this.aMap = aMap;
        update(carInfos, -1);
    }

    /**
     * Replaces the markers with one per car. A negative selectIndex highlights none.
     */
    public void update(ArrayList<CarInfo> carInfos, int selectIndex) {
        clear();
        for (int i = 0; i < carInfos.size(); i++) {
            CarInfo info = carInfos.get(i);
            // Only the marker at selectIndex gets the selected icon; -1, or any index at or past
            // the list size, selects nothing.
            int icon = (i == selectIndex) ? R.drawable.rent_car_marker_selected : R.drawable.rent_car_marker;
            markers.add(aMap.addMarker(new MarkerOptions()
                    .position(new LatLng(info.getLatitude(), info.getLongitude()))
                    .icon(BitmapDescriptorFactory.fromResource(icon))));
        }
    }

    /**
     * Removes every car marker from the map.
     */
    public void clear() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }

    /**
     * Returns the index of the car the marker stands for in the last list drawn, or -1 for a
     * marker that is not one of this overlay's cars.
     */
    public int findCarIndex(Marker marker) {
        // A marker from an earlier list was dropped from this list by clear, so it gives -1 here.
        return markers.indexOf(marker);
    }
}
