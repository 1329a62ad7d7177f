/*
 * Checks that the return-area hint on the park-help screen follows the user's location during a
 * ride. A car is reserved and unlocked through the ControlPanelTest helpers, and the
 * return-location button opens ParkHelpActivity with the Intent the panel started. Location fixes
 * are then supplied through the shadow LocationManager while the main looper clock is advanced.
 */
package com.belleto.youcab;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ParkHelpTest extends AppTestBase {

    @Test
    public void duringARideTellsWhetherTheUserIsInsideAReturnArea() {
        ControlPanelActivity panel = ControlPanelTest.reserve("13800000001", 0).get();
        ControlPanelTest.unlock(panel);
        panel.findViewById(R.id.return_location_btn).performClick();
        Intent next = shadowOf(panel).getNextStartedActivity();
        assertEquals(ParkHelpActivity.class.getName(), next.getComponent().getClassName());
        ParkHelpActivity help = Robolectric.buildActivity(ParkHelpActivity.class, next).setup().get();

        // The user stands at the centre, west of the nearest return area; fixes come every 2 s.
        waitFor(() -> {
            // Each check of the condition advances the looper clock by 2 s, so the screen's timed
            // location reads run between checks of screen(help).
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return screen(help).contains("car_park_remind: You are not in a return area\n");
        });

        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location inside = new Location(LocationManager.GPS_PROVIDER);
        inside.setLatitude(39.9092);
        inside.setLongitude(116.4010);
        inside.setTime(System.currentTimeMillis());
        // The new fix is supplied as the GPS provider's last known location. The 3 s idle is
        // longer than one 2 s cycle, so at least one more read picks it up.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, inside);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        String shown = screen(help);
        // The whole screen text is passed as the failure message, so a failed check shows what was
        // displayed instead.
        assertTrue(shown, shown.contains("car_park_remind: You are in a return area\n"));
    }
}
