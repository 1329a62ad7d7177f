package com.belleto.youcab;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.belleto.youcab.user.UserManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ControlPanelTest extends AppTestBase {

    /** The map the user reserved from; set by reserve(). */
    static MainActivity map;

    /**
     * Signs the user in at the centre, opens the map's car cards, reserves the car with this plate
     * from its card and builds the control panel the app starts.
     */
    static ActivityController<ControlPanelActivity> reserve(String phone, String plate) {
        MapTest.signedInAt(phone, 39.9087, 116.3975);
        map = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> UserManager.getInstance().getPeccancyState() == 1);
        map.findViewById(R.id.get_car).performClick();
        ViewPager cards = map.findViewById(R.id.bottom_car_detail).findViewById(R.id.view_pager);
        waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getCount() > 0);
        for (int i = 0; i < cards.getAdapter().getCount(); i++) {
            cards.setCurrentItem(i, false);
            waitFor(() -> true);
            if (screen(map).contains(plate)) {
                break;
            }
        }
        map.findViewById(R.id.confirm_use).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(map).getNextStartedActivity()) != null);
        assertEquals(ControlPanelActivity.class.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(ControlPanelActivity.class, next[0]).setup();
    }

    /** Unlocks the reserved car through the charging prompt and waits for the in-use view. */
    static void unlock(ControlPanelActivity panel) {
        panel.findViewById(R.id.unlock_btn).performClick();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(ShadowDialog.getLatestDialog(), R.id.unlock_text).equals("Unlocked"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> panel.findViewById(R.id.used_center_layout).getVisibility() == View.VISIBLE);
    }

    /** The text of a view in the dialog, or "" while the dialog does not hold it. */
    static String text(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    @Test
    public void reservedViewShowsCarPriceAndCountdownAndTheWhistleSoundsTheHorn() {
        ControlPanelActivity panel = reserve("13800000001", "A-E1001").get();
        waitFor(() -> ((TextView) panel.findViewById(R.id.countdown_time)).getText().length() > 0);
        String shown = screen(panel);
        assertTrue(shown, shown.contains("action_title: Reserved\n"));
        assertTrue(shown, shown.contains("plate_number: A-E1001\n"));
        assertTrue(shown, shown.contains("unit_price: ¥1.0/km + ¥0.5/min\n"));
        assertTrue(shown, shown.matches("(?s).*countdown_time: 00:1[45]:\\d\\d\n.*"));

        panel.findViewById(R.id.whistled_btn).performClick();
        Dialog whistle = ShadowDialog.getLatestDialog();
        waitFor(() -> text(whistle, R.id.whistled_text).equals("Horn sounded"));
    }

    @Test
    public void unlockStartsTheRideWithTheServersCostAndLockLocksTheCar() {
        ControlPanelActivity panel = reserve("13800000001", "A-E1001").get();
        unlock(panel);
        waitFor(() -> screen(panel).contains("estimated_price: Estimated cost ¥0.5\n"));
        String shown = screen(panel);
        assertTrue(shown, shown.contains("action_title: In use\n"));
        assertTrue(shown, shown.contains("range_and_time: Driven 0km · Time "));

        panel.findViewById(R.id.lock_btn).performClick();
        Dialog lock = ShadowDialog.getLatestDialog();
        waitFor(() -> text(lock, R.id.unlock_text).equals("Locked"));
    }

    @Test
    public void cancellingTheReservationGoesBackToTheMapAndFreesTheCar() {
        ControlPanelActivity panel = reserve("13800000001", "A-E1001").get();
        panel.findViewById(R.id.cancel_reserve_btn).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.btn_ok).performClick();
        waitFor(panel::isFinishing);
        assertEquals("Reservation cancelled", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        map.findViewById(R.id.get_car).performClick();
        ViewPager cards = map.findViewById(R.id.bottom_car_detail).findViewById(R.id.view_pager);
        waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 5);
    }

    @Test
    public void navigationOffersTheInstalledMapAppsAndOpensTheRouteToTheCar() {
        ControlPanelActivity panel = reserve("13800000001", "A-E1001").get();
        panel.findViewById(R.id.navigation_btn).performClick();
        waitFor(() -> ((TextView) panel.findViewById(R.id.toast)).getText().toString().equals("No map app found"));

        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        amap.applicationInfo = new ApplicationInfo();
        amap.applicationInfo.packageName = amap.packageName;
        amap.applicationInfo.name = "Amap";
        amap.applicationInfo.nonLocalizedLabel = "Amap";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(amap);
        panel.findViewById(R.id.navigation_btn).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        assertEquals("Amap", text(choose, R.id.first_app_name));
        choose.findViewById(R.id.first_app).performClick();
        Intent route = shadowOf(panel).getNextStartedActivity();
        assertEquals("androidamap://navi?sourceApplication=Youcab&lat=39.9092&lon=116.401&dev=0&style=2",
                route.getDataString());
    }
}
