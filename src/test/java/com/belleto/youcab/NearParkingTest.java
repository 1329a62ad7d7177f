/*
 * Checks the nearby parking list and a lot's detail screen. MainActivity is started first so
 * mCurrentLatLng holds the user's fix. The list then shows four lots nearest first, with distances
 * in metres under a kilometre and otherwise in kilometres. Clicking a lot opens
 * ParkingDetailActivity, which draws the drive route and centres the camera between the user and
 * the lot. Without location permission the detail screen asks once, explains a denial, and does
 * not ask again on resume.
 */
package com.belleto.youcab;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NearParkingTest extends AppTestBase {

    @Test
    public void listsTheLotsNearestFirstAndALotsDetailShowsTheRouteToIt() {
        MapTest.signedInAt("13800000001", 39.9087, 116.3975);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The nearby screen is opened only after this fix is in place, so its distances are
        // measured from it.
        waitFor(() -> MainActivity.mCurrentLatLng != null && MainActivity.mCurrentLatLng.latitude == 39.9087);

        // Nothing in the app opens this screen; it is started as the manifest declares it.
        NearParkingActivity near = Robolectric.buildActivity(NearParkingActivity.class).setup().get();
        ListView lots = near.findViewById(R.id.lv);
        waitFor(() -> lots.getAdapter() != null && lots.getChildCount() == 4);
        // Distances rise row by row: 330m, then 1.1km, 1.3km and 2km, which is shown without a
        // trailing ".0".
        assertEquals("action_title: Parking nearby\n"
                + "parking_title: East Chang'an Ave lot\nparking_address: East Chang'an Ave 1\ndistance: 330m\n"
                + "parking_title: Qianmen St lot\nparking_address: Qianmen St 12\ndistance: 1.1km\n"
                + "parking_title: Wangfujing lot\nparking_address: Wangfujing St 88\ndistance: 1.3km\n"
                + "parking_title: Xidan lot\nparking_address: Xidan North St 5\ndistance: 2km\n", screen(near));

        // The first row's lot is handed to the detail screen through the intent, which is reused
        // below.
        lots.performItemClick(lots.getChildAt(0), 0, 0);
        Intent next = shadowOf(near).getNextStartedActivity();
        assertEquals(ParkingDetailActivity.class.getName(), next.getComponent().getClassName());
        ParkingDetailActivity detail = Robolectric.buildActivity(ParkingDetailActivity.class, next).setup().get();
        String shown = screen(detail);
        assertTrue(shown, shown.contains("parking_title: East Chang'an Ave lot\nparking_address: East Chang'an Ave 1\n"));

        // The drive route from the user to the lot is drawn and the map zooms to show all of it.
        AMap map = ((MapView) detail.findViewById(R.id.map)).getMap();
        // The camera starts at latitude 0; it moves only once the route has been laid out.
        waitFor(() -> map.getCameraPosition().target.latitude != 0);
        LatLng centre = map.getCameraPosition().target;
        // The camera centres on the midpoint of user and lot: (39.9087 + 39.9093) / 2 = 39.909,
        // and (116.3975 + 116.4013) / 2 = 116.3994.
        assertEquals((39.9087 + 39.9093) / 2, centre.latitude, 1e-6);
        assertEquals((116.3975 + 116.4013) / 2, centre.longitude, 1e-6);
        // The first marker sits on the lot itself.
        assertEquals(new LatLng(39.9093, 116.4013).latitude, map.getMapScreenMarkers().get(0).getPosition().latitude, 1e-9);

        // Without location allowed, the screen asks once; denied, it says why, and coming back it does not ask again.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // A second detail screen is built from the same intent, now with coarse location denied.
        ActivityController<ParkingDetailActivity> denied = Robolectric.buildActivity(ParkingDetailActivity.class, next).setup();
        ShadowActivity.PermissionsRequest asked = shadowOf(denied.get()).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, asked.requestedPermissions[0]);
        // The denial leads to a dialog that explains why the map needs location.
        denied.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(detail.getString(R.string.open_map_permission_message), text(ShadowDialog.getLatestDialog(), android.R.id.message));
        denied.pause().resume();
        // After pause and resume the latest request is still the same object, so no second request
        // was made.
        assertSame(asked, shadowOf(denied.get()).getLastRequestedPermission());
    }
}
