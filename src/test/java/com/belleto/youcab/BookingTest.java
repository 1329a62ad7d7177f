/*
 * Drives the map's booking flow end to end under Robolectric. cards() signs a user in and opens
 * the car cards, book() presses the reserve button and waits for it to be enabled again, and
 * refused() checks the dialog that a refused booking leaves behind. Each successful test then
 * builds the activity that the map started from that very intent. Server state is changed between
 * cases through OrderPollingTest.post and the server's signIn and approve calls. For that reason
 * the order of steps inside the long refusal test matters: each case must be set up before its map
 * is built.
 */
package com.belleto.youcab;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.belleto.youcab.pay.deposit.view.PayDepositActivity;
import com.belleto.youcab.user.AuthenticationActivity;
import com.belleto.youcab.user.LoginActivity;
import com.belleto.youcab.user.UserManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BookingTest extends AppTestBase {

    /**
     * Chains cards and book. The map it returns has already had its reserve answer, so callers can
     * read the started intent or the latest dialog straight away.
     */
    private static MainActivity bookFirstCar(String phone, int userStatus, int depositStatus) {
        return book(cards(phone, userStatus, depositStatus));
    }

    /** Signs the user in, opens the map once the user's state and order status have loaded, and opens the car cards. */
    private static MainActivity cards(String phone, int userStatus, int depositStatus) {
        MapTest.signedInAt(phone, 39.9087, 116.3975);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until no progress dialog is showing and UserManager reports exactly the given user
        // status and deposit status. Only then is get_car pressed, so the map already holds the
        // user's state when the booking runs.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing())
                && UserManager.getInstance().getUserStatus() == userStatus
                && UserManager.getInstance().getDepositStatus() == depositStatus);
        main.findViewById(R.id.get_car).performClick();
        // confirm_use sits inside the card panel, so its being shown is the sign that the cards
        // are up.
        waitFor(() -> main.findViewById(R.id.confirm_use).isShown());
        return main;
    }

    /** Books the car on the shown card and waits for the answer. */
    private static MainActivity book(MainActivity main) {
        View confirm = main.findViewById(R.id.confirm_use);
        confirm.performClick();
        // The reserve button is disabled while its request runs. Its being enabled again is taken
        // as the sign that the answer, success or refusal, has been handled.
        waitFor(confirm::isEnabled);
        return main;
    }

    @Test
    public void reservingACarOpensTheControlPanelNotYetInUseWithTheCarHeld() throws Exception {
        MainActivity main = bookFirstCar("13800000001", 3, 1);
        // A one-element array lets the lambda store the started intent. getNextStartedActivity
        // removes the intent from Robolectric's queue, so it can be read only once.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(ControlPanelActivity.class.getName(), next[0].getComponent().getClassName());
        assertFalse(next[0].getBooleanExtra("isUsed", true));
        // Runs pending main-looper work so the map has hidden its card panel before the visibility
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.bottom_car_detail).getVisibility());
        String order = OrderPollingTest.post("/userOrderStatus", "{}");
        // The server's order string is the failure message, so a mismatch shows what the server
        // did report.
        assertTrue(order, order.contains("\"isBook\":\"4\"") && order.contains("\"plateNumber\":\"A-E1001\""));

        // Built from the very intent the map started, so the panel receives the isUsed extra
        // checked above.
        ControlPanelActivity panel = Robolectric.buildActivity(ControlPanelActivity.class, next[0]).setup().get();
        waitFor(() -> screen(panel).contains("plate_number: A-E1001\n"));
        assertTrue(screen(panel), screen(panel).contains("action_title: Reserved\n") && screen(panel).contains("use_car_btn: Use car\n"));
    }

    @Test
    public void aUserUnderManualReviewWhoBooksGetsManualAuditWhoseButtonCallsCustomerService() {
        MainActivity main = bookFirstCar("13800000003", 3, 1);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ManualAuditActivity.class.getName(), next.getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.bottom_car_detail).getVisibility());

        ManualAuditActivity audit = Robolectric.buildActivity(ManualAuditActivity.class, next).setup().get();
        audit.findViewById(R.id.btn_phone_order).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(audit).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        // Robolectric only records the permission request. The test answers it by hand with a
        // grant, after which the activity must start the call.
        audit.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(audit).getNextStartedActivity();
        // Action and data are compared as one string so that a failure shows both.
        assertEquals(Intent.ACTION_CALL + " tel:400-000-0000", call.getAction() + " " + call.getData());
    }

    /** The latest dialog shows the message; its positive button opens the given screen (or call). */
    private static void refused(MainActivity main, int message, String opens) {
        // Takes whichever dialog was shown last. Callers must therefore invoke this right after
        // the refused booking, before anything opens another dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(message), text(dialog, android.R.id.message));
        // With opens null, only the message is checked. Otherwise the positive button is pressed,
        // the looper is drained, and next(main) must report the given class name or the call's
        // action and number.
        if (opens != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(opens, next(main));
        }
        // Nothing further may have been started. When opens is null, this proves the refusal
        // dialog launched no screen at all.
        assertFalse(shadowOf(main).getNextStartedActivity() != null);
    }

    @Test
    public void bookingIsRefusedLoggedOutUnverifiedUnderReviewWithoutDepositRefundingBlacklistedFinedOrWhenTheCarIsTaken() throws Exception {
        MapTest.signedInAt("13800000001", 39.9087, 116.3975);
        // The stored token is overwritten after sign-in, and the map is built without waiting for
        // user state. The confirm click is then expected to open LoginActivity instead of booking.
        AppPrefs.getInstance().setToken("");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.get_car).performClick();
        waitFor(() -> main.findViewById(R.id.confirm_use).isShown());
        main.findViewById(R.id.confirm_use).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        refused(bookFirstCar("13900000031", 1, 0), R.string.main_un_audit_dialog_message, AuthenticationActivity.class.getName());

        // Four licence fields are submitted for review; the same body serves both users below.
        String checks = "{\"mainDrivingLicense\":\"a\",\"viceDrivingLicense\":\"b\",\"mainIdCardLicense\":\"c\",\"groupDrivingLicense\":\"d\"}";
        OrderPollingTest.post(server.signIn("13900000032"), "/submitCheck", checks);
        refused(bookFirstCar("13900000032", 2, 0), R.string.main_auditing_dialog_message, null);

        OrderPollingTest.post(server.signIn("13900000033"), "/submitCheck", checks);
        // This user is also approved, so the refusal moves on to the deposit message, and its
        // button must open PayDepositActivity.
        server.approve("13900000033", true);
        refused(bookFirstCar("13900000033", 3, 0), R.string.main_un_deposit_dialog_message, PayDepositActivity.class.getName());

        // The cards are opened first, and only then does a second user book car 1. The map
        // therefore still shows the car whose reservation then fails.
        MainActivity taken = cards("13800000001", 3, 1);
        OrderPollingTest.post(server.signIn("13800000002"), "/carBooking", "{\"carId\":1}");
        refused(book(taken), R.string.reserve_car_fail_dialog_message, null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the failure is acknowledged, the map reloads its cards. The awaited count of 4 is
        // one below the five cars the cancel test in ControlPanelTest sees, while car 1 is held.
        ViewPager cards = taken.findViewById(R.id.view_pager);
        waitFor(() -> taken.findViewById(R.id.load_car_success).isShown() && cards.getAdapter().getCount() == 4);

        OrderPollingTest.post("/refundDeposit", "{}");
        // Granted beforehand, unlike in the manual-audit test, so the dialog's button is expected
        // to start the call without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        refused(bookFirstCar("13800000001", 3, 2), R.string.main_depositing_dialog_message, Intent.ACTION_CALL + " tel:400-000-0000");

        refused(bookFirstCar("13800000004", 3, 1), R.string.black_list_dialog_message, null);
        refused(bookFirstCar("13800000005", 3, 1), R.string.peccancy_remind_dialog_message, null);
        // The fine reminder must not be cancelable, so the user cannot simply back out of it.
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        // Both refused users' order status must still report isBook 3 afterwards.
        for (String phone : new String[] {"13800000004", "13800000005"}) {
            assertTrue(OrderPollingTest.post(server.signIn(phone), "/userOrderStatus", "{}").contains("\"isBook\":\"3\""));
        }
    }
}
