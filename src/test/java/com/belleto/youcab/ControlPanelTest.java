/*
 * Covers the control panel that a reservation opens. reserve and reserveAt sign a user in, build
 * the map, reserve the car on one card and build ControlPanelActivity from the intent the map
 * starts. unlock then drives the charging prompt and the unlock dialog into the in-use view. The
 * map is kept in the static field map, so tests can go back to it after the panel finishes. Tests
 * advance the main looper's clock with idleFor to run countdowns and notices without real waiting.
 * They also drive the returned ActivityController through pause, stop, restart and destroy to
 * check what survives each step.
 */
package com.belleto.youcab;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.belleto.youcab.pay.order.view.PayOrderActivity;
import com.belleto.youcab.request.CarBookingRequest;
import com.belleto.youcab.request.RequestDispatcher;
import com.belleto.youcab.user.UserManager;
import com.belleto.youcab.user.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ControlPanelTest extends AppTestBase {

    /** The map the user reserved from; set by reserve(). */
    static MainActivity map;

    /**
     * Signs the user in at the centre, opens the map's car cards (nearest first), reserves the car
     * of the given card with its reserve button and builds the control panel the app starts.
     */
    static ActivityController<ControlPanelActivity> reserve(String phone, int card) {
        return reserveAt(phone, card, 39.9087, 116.3975);
    }

    /** Same as reserve, for a user standing at lat, lng. */
    static ActivityController<ControlPanelActivity> reserveAt(String phone, int card, double lat, double lng) {
        MapTest.signedInAt(phone, lat, lng);
        map = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only users whose deposit status reaches 1 in UserManager get past this wait, so callers
        // pass such users.
        waitFor(() -> UserManager.getInstance().getDepositStatus() == 1);
        View panel = map.findViewById(R.id.bottom_car_detail);
        ViewPager cards = panel.findViewById(R.id.view_pager);
        // The button answers once the map has the user's order state; until then it only warns.
        waitFor(() -> {
            // Presses get_car again on every poll while the card panel is hidden. The loop ends
            // only when the adapter holds more cards than the requested index; for example, card 1
            // needs at least two cards.
            if (panel.getVisibility() != View.VISIBLE) {
                map.findViewById(R.id.get_car).performClick();
            }
            return cards.getAdapter() != null && cards.getAdapter().getCount() > card;
        });
        // Passing false jumps straight to the page without a smooth scroll, so confirm_use acts on
        // that card at once.
        cards.setCurrentItem(card, false);
        map.findViewById(R.id.confirm_use).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(map).getNextStartedActivity()) != null);
        assertEquals(ControlPanelActivity.class.getName(), next[0].getComponent().getClassName());
        // Returns the controller rather than the activity, so tests can drive its lifecycle
        // afterwards.
        return Robolectric.buildActivity(ControlPanelActivity.class, next[0]).setup();
    }

    /** Unlocks the reserved car through the charging prompt and waits for the in-use view. */
    static void unlock(ControlPanelActivity panel) {
        panel.findViewById(R.id.unlock_btn).performClick();
        // The charging prompt must be the latest dialog at this point; its positive button accepts
        // the prompt.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        unlocked();
        // Advances the looper clock by 5 seconds so that delayed work after the unlock runs before
        // the in-use layout is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> panel.findViewById(R.id.used_center_layout).getVisibility() == View.VISIBLE);
    }

    /** Waits for the unlock dialog the accepted charging prompt opens to say "Unlocked". */
    static void unlocked() {
        // At first the prompt is still the latest dialog. This waits until the unlock dialog, the
        // one with unlock_text, has replaced it, and only then keeps a reference to it.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.unlock_text) != null);
        Dialog unlocking = ShadowDialog.getLatestDialog();
        waitFor(() -> text(unlocking, R.id.unlock_text).equals("Unlocked"));
    }

    @Test
    public void reservedViewShowsCarPriceCountdownAndTheAutoChargingHintOnceAndTheWhistleSoundsTheHorn() {
        ActivityController<ControlPanelActivity> controller = reserve("13800000001", 1);
        ControlPanelActivity panel = controller.get();
        // The countdown text is empty until its first tick, so the screen is read only after the
        // text has content.
        waitFor(() -> ((TextView) panel.findViewById(R.id.countdown_time)).getText().length() > 0);
        String shown = screen(panel);
        assertTrue(shown, shown.contains("action_title: Reserved\n"));
        assertTrue(shown, shown.contains("plate_number: A-E1002\n"));
        assertTrue(shown, shown.contains("unit_price: ¥0.8/km + ¥0.3/min\n"));
        // Either 14 or 15 minutes may be left, depending on how much looper time has passed; for
        // example, 00:14:58 and 00:15:00 both match. The (?s) flag lets .* cross the screen dump's
        // newlines.
        assertTrue(shown, shown.matches("(?s).*countdown_time: 00:1[45]:\\d\\d\n.*"));
        assertTrue(shown, shown.contains("walking_distance: Walk 358m\n"));

        // Car 2's reservation is auto-charging: the hint shows until the user confirms it once.
        Dialog hint = ShadowDialog.getLatestDialog();
        // The hint is checked by its exact text, which names the per-minute rate shown in
        // unit_price above.
        assertTrue(hint.isShowing());
        assertEquals("The car is held for you. When the countdown ends, charging starts at ¥0.3/min. Please pick it up soon.",
                text(hint, R.id.message_text));
        hint.findViewById(R.id.btn_ok).performClick();
        assertFalse(hint.isShowing());
        // A full stop and restart runs onStart and onResume again. assertSame then proves that no
        // new hint dialog was shown once the hint had been confirmed.
        controller.pause().stop().restart().start().resume();
        assertSame(hint, ShadowDialog.getLatestDialog());

        panel.findViewById(R.id.whistled_btn).performClick();
        Dialog whistle = ShadowDialog.getLatestDialog();
        // The whistle dialog's text changes only after the answer arrives, so it is polled rather
        // than read once.
        waitFor(() -> text(whistle, R.id.whistled_text).equals("Horn sounded"));

        // Once the screen is gone, its countdown ends with it.
        TextView countdown = panel.findViewById(R.id.countdown_time);
        controller.pause().stop().destroy();
        String left = countdown.getText().toString();
        // 16 minutes is longer than the 15-minute countdown, so a timer still running after
        // destroy would have changed the text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
        assertEquals(left, countdown.getText().toString());
    }

    @Test
    public void unlockStartsTheRideWithTheServersCostAndLockLocksTheCar() {
        ControlPanelActivity panel = reserve("13800000001", 0).get();
        unlock(panel);
        // The estimated cost appears some time after the in-use view, hence the wait before
        // reading the rest of the screen.
        waitFor(() -> screen(panel).contains("estimated_price: Estimated cost ¥0.5\n"));
        String shown = screen(panel);
        assertTrue(shown, shown.contains("action_title: In use\n"));
        assertTrue(shown, shown.contains("range_and_time: Driven 0km · Time "));

        panel.findViewById(R.id.lock_btn).performClick();
        Dialog lock = ShadowDialog.getLatestDialog();
        waitFor(() -> text(lock, R.id.unlock_text).equals("Locked"));
    }

    @Test
    public void cancellingTheReservationShowsTheSurveyOverTheMapAndFreesTheCar() {
        ControlPanelActivity panel = reserve("13800000001", 0).get();
        ViewPager cards = map.findViewById(R.id.bottom_car_detail).findViewById(R.id.view_pager);
        // Kept so the old adapter can be told apart from the one the map installs when it reloads.
        Object before = cards.getAdapter();
        panel.findViewById(R.id.cancel_reserve_btn).performClick();
        // btn_ok of the latest dialog confirms the cancellation.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(panel::isFinishing);
        assertEquals("Reservation cancelled", ShadowToast.getTextOfLatestToast());
        Intent survey = shadowOf(panel).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), survey.getComponent().getClassName());
        assertEquals(server.url() + "/survey.html", survey.getStringExtra("webViewUrl"));

        // Back on the map, the server lists all five cars again.
        map.findViewById(R.id.get_car).performClick();
        // A new adapter instance holding all five cars means the map has reloaded and the
        // cancelled car is listed again.
        waitFor(() -> cards.getAdapter() != before && cards.getAdapter().getCount() == 5);
    }

    /**
     * Registers an installed package with the given label through Robolectric's package manager,
     * so the test controls which map apps the chooser can offer.
     */
    private static void installMapApp(String packageName, String label) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = packageName;
        app.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    /** Opens the map chooser and picks the app with this label; returns the intent it starts. */
    private static Intent navigateWith(ControlPanelActivity panel, String label) {
        panel.findViewById(R.id.navigation_btn).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        // Both rows must be visible, so this helper expects two map apps to be installed.
        assertEquals(View.VISIBLE, choose.findViewById(R.id.second_app).getVisibility());
        // Picks the row by its shown label, so the order in which the apps are listed does not
        // matter.
        int row = text(choose, R.id.first_app_name).equals(label) ? R.id.first_app
                : text(choose, R.id.second_app_name).equals(label) ? R.id.second_app : View.NO_ID;
        choose.findViewById(row).performClick();
        assertFalse(choose.isShowing());
        return shadowOf(panel).getNextStartedActivity();
    }

    @Test
    public void navigationOffersTheInstalledMapAppsAndOpensTheWalkToTheCar() {
        ControlPanelActivity panel = reserve("13800000001", 0).get();
        panel.findViewById(R.id.navigation_btn).performClick();
        // Before any map app is installed, the navigation button only shows a tip.
        tipShows(panel.findViewById(R.id.toast), "No map app found");

        installMapApp("com.autonavi.minimap", "Amap");
        installMapApp("com.baidu.BaiduMap", "Baidu Map");
        // The walk runs from the user's position, which is the coordinates reserve passes, to the
        // car at 39.9092,116.401. The first app's URI carries only the destination.
        assertEquals("androidamap://navi?sourceApplication=Youcab&lat=39.9092&lon=116.401&dev=0&style=2",
                navigateWith(panel, "Amap").getDataString());
        assertEquals("baidumap://map/direction?origin=39.9087,116.3975&destination=39.9092,116.401&mode=walking"
                + "&src=webapp.navi.belleto.youcab&coord_type=gcj02", navigateWith(panel, "Baidu Map").getDataString());
    }

    @Test
    public void returningInAReturnAreaOpensPaymentWithTheServersFeeAndOutsideIsRefused() {
        // Car 6 stands outside every return area; the user walks to it and rides it.
        ControlPanelActivity outside = reserveAt("13800000002", 0, 39.9495, 116.5995).get();
        // Confirms that the nearest card from that position is A-E1006, the car the refusal below
        // relies on.
        assertEquals("A-E1006", ((TextView) outside.findViewById(R.id.plate_number)).getText().toString());
        unlock(outside);
        outside.findViewById(R.id.return_car_btn).performClick();
        // btn_ok of the latest dialog confirms the return.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        tipShows(outside.findViewById(R.id.toast), "You are not in a return area.");
        assertFalse(outside.isFinishing());

        ControlPanelActivity inside = reserve("13800000001", 0).get();
        unlock(inside);
        inside.findViewById(R.id.return_car_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(inside::isFinishing);
        Intent next = shadowOf(inside).getNextStartedActivity();
        assertEquals(PayOrderActivity.class.getName(), next.getComponent().getClassName());
        PayOrderActivity pay = Robolectric.buildActivity(PayOrderActivity.class, next).setup().get();
        // The total of 0.5 yuan equals the estimated cost that the in-use view shows in the unlock
        // test.
        waitFor(() -> screen(pay).contains("total_text: 0.5 yuan\n"));
    }

    @Test
    public void anAutoChargingReservationNearItsEndPostsTheChargeNoticeWhichOpensTheMap() {
        ActivityController<ControlPanelActivity> controller = reserve("13800000001", 1);
        // Confirms the auto-charging hint shown on arrival before the screen is left.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

        // The user leaves the screen; the notice is due when 5 of the 15 minutes remain.
        controller.pause().stop();
        // 9m50s leaves 5m10s of the 15 minutes, so no notice is posted yet. The further 15 seconds
        // reach 10m05s, which is past the 10-minute point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9).plusSeconds(50));
        assertNull(shadowOf(notices).getNotification(123));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        Notification notice = shadowOf(notices).getNotification(123);
        assertEquals("Your reservation ends in 5 minutes; then charging by the minute starts.",
                shadowOf(notice).getContentText().toString());

        // The notice's PendingIntent is checked through its saved intent, which must open the map.
        Intent opens = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());

        // Back on the screen, the notice is taken away.
        controller.restart().start().resume();
        // Resuming removes notification 123, so the notice stands only while the screen is away.
        assertNull(shadowOf(notices).getNotification(123));
    }

    @Test
    public void anAutoChargingReservationFoundWhenTheAppStartsShowsItsHintAndNotice() {
        // Car 2 was reserved on the app's last run; this run's map finds it and opens the panel.
        MapTest.signedInAt("13800000001", 39.9087, 116.3975);
        boolean[] booked = new boolean[1];
        // Books car 2 directly through RequestDispatcher before any map exists. The map built next
        // must find that booking and start the panel by itself, with no card pressed.
        RequestDispatcher.submit(new CarBookingRequest(2, (request, result, error) -> booked[0] = true));
        waitFor(() -> booked[0]);
        MainActivity map = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(map).getNextStartedActivity()) != null);
        ActivityController<ControlPanelActivity> controller = Robolectric.buildActivity(ControlPanelActivity.class, next[0]).setup();
        assertEquals("A-E1002", ((TextView) controller.get().findViewById(R.id.plate_number)).getText().toString());

        Dialog hint = ShadowDialog.getLatestDialog();
        assertEquals("The car is held for you. When the countdown ends, charging starts at ¥0.3/min. Please pick it up soon.",
                text(hint, R.id.message_text));
        hint.findViewById(R.id.btn_ok).performClick();
        controller.pause().stop();
        // 10m05s of looper time passes the 10-minute point, as in the test above, so the notice is
        // already posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10).plusSeconds(5));
        NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Your reservation ends in 5 minutes; then charging by the minute starts.",
                shadowOf(shadowOf(notices).getNotification(123)).getContentText().toString());
    }
}
