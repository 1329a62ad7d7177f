/*
 * Checks that the signed-in map shows at least five car markers and a return area overlay that
 * contains nearby points but not distant ones. Get car opens one card per car, and the first card
 * shows plate, model, price and walking distance. signedInAt and at are shared with the other
 * tests: they store a server token and phone number the way a login would, and put a location fix
 * on the device. After the map comes back with the server unreachable, a network error toast
 * appears, but the open cards keep their cars and still page.
 */
package com.belleto.youcab;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapTest extends AppTestBase {

    /** Signs a seed user in, as the login screen leaves it, and gives the device a location fix. */
    static void signedInAt(String phone, double lat, double lng) {
        // Stores the token the server issues for this phone, as a real login would, so later
        // requests count as signed in.
        AppPrefs.getInstance().setToken(server.signIn(phone));
        AppPrefs.getInstance().setPhoneNumber(phone);
        at(lat, lng);
    }

    /** Gives the device a location fix. */
    static void at(double lat, double lng) {
        // Location permission and an enabled GPS provider are both set, so the app can read the
        // last known location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // Stamped with the current time, so each new call gives a fix newer than the one before.
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    @Test
    public void showsNearbyCarsAndReturnAreasAndGetCarOpensOneCardPerCar() {
        signedInAt("13800000001", 39.9087, 116.3975);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        AMap map = ((MapView) main.findViewById(R.id.map)).getMap();

        waitFor(() -> map.getMapScreenMarkers().size() >= 5 && main.returnAreaOverlay != null);
        // mCurrentLatLng takes the fix's latitude exactly.
        assertEquals(new LatLng(39.9087, 116.3975).latitude, MainActivity.mCurrentLatLng.latitude, 1e-9);
        // The overlay contains a point near the user and excludes one a few kilometres away.
        assertTrue(main.returnAreaOverlay.contains(new LatLng(39.9090, 116.4010)));
        assertFalse(main.returnAreaOverlay.contains(new LatLng(39.9300, 116.4500)));

        View panel = main.findViewById(R.id.bottom_car_detail);
        ViewPager cards = panel.findViewById(R.id.view_pager);
        // get_car answers once the map has the user's order state; until then it only warns.
        waitFor(() -> {
            // Get car is clicked only while the panel is hidden; once the panel is open, the loop
            // just waits for the first card's distance.
            if (panel.getVisibility() != View.VISIBLE) {
                main.findViewById(R.id.get_car).performClick();
            }
            return cards.getAdapter() != null && cards.getChildCount() > 0
                    && ((TextView) cards.getChildAt(0).findViewById(R.id.car_distance)).getText().length() > 0;
        });
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Five cards, one for each car the server returned.
        assertEquals(5, cards.getAdapter().getCount());
        View first = cards.getChildAt(0);
        String card = ((TextView) first.findViewById(R.id.car_plate)).getText() + " | "
                + ((TextView) first.findViewById(R.id.car_model)).getText() + " | "
                + ((TextView) first.findViewById(R.id.car_price)).getText() + " | "
                + ((TextView) first.findViewById(R.id.car_distance)).getText();
        // The price must show 1.0 and 0.5/min, and the walking distance must be between 300m and
        // 309m.
        assertTrue(card, card.matches("Plate A-E1001 \\| BYD e5 · 5 seats \\| .*1\\.0.*0\\.5/min \\| 30\\dm away"));

        // The refresh when the map comes back fails; the open cards keep their cars and still page.
        RecordsTest.serverOutOfReach();
        // Cycling the lifecycle brings the map back, which starts a refresh that fails with the
        // server out of reach.
        controller.pause().stop().restart().start().resume();
        waitFor(() -> main.getString(R.string.common_net_error_remind).equals(ShadowToast.getTextOfLatestToast()));
        // Waits one more second after the toast, so anything the failed refresh does later has
        // already happened when the cards are checked.
        long settled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settled);
        cards.setCurrentItem(1);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Paging to the second card gives "2/5", so all five cars survived the failed refresh.
        assertEquals("2/5", ((TextView) main.findViewById(R.id.car_position_text)).getText().toString());
    }
}
