/*
 * Tests the personal centre screen for three kinds of user. For a verified user it checks the
 * name, phone and balance loaded from the server, which screen each entry row starts, the
 * confirmed customer call, and log-out. For a new user it checks the steps row that leads to
 * verification. For a user whose deposit refund was requested from outside the app, it checks that
 * the refund state shows and that the row leads to the wallet. open and confirm are the click
 * helpers every test shares.
 */
package com.belleto.youcab;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.belleto.youcab.record.order.OrderRecordListActivity;
import com.belleto.youcab.record.peccancy.PeccancyListActivity;
import com.belleto.youcab.user.AuthenticationActivity;
import com.belleto.youcab.user.MyWalletActivity;
import com.belleto.youcab.user.PersonalCenterActivity;
import com.belleto.youcab.user.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.solvavan.app.ui.activity.AboutUsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonalCenterTest extends AppTestBase {

    /**
     * Clicks one entry and returns the Intent it started, taken from the activity's own started
     * queue.
     */
    private static Intent open(PersonalCenterActivity center, int entry) {
        center.findViewById(entry).performClick();
        return shadowOf(center).getNextStartedActivity();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheUserAndOpensEachEntryAndLogOutClearsTheToken() {
        MapTest.signedInAt("13800000001", 39.9087, 116.3975);
        PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        // The name comes from the server, so the wait on it ensures the phone and balance lines
        // were filled from the same reply.
        waitFor(() -> screen(center).contains("user_name: Verified Driver"));
        String shown = screen(center);
        assertTrue(shown, shown.contains("user_phone: 13800000001\n") && shown.contains("my_balance_text: 100 yuan\n"));
        // For this verified user the state row stays GONE.
        assertEquals(View.GONE, center.findViewById(R.id.user_state_view).getVisibility());

        assertEquals(MyWalletActivity.class.getName(), open(center, R.id.my_wallet_view).getComponent().getClassName());
        assertEquals(OrderRecordListActivity.class.getName(), open(center, R.id.user_order_record).getComponent().getClassName());
        assertEquals(PeccancyListActivity.class.getName(), open(center, R.id.user_peccancy_record).getComponent().getClassName());
        Intent guide = open(center, R.id.use_guide_view);
        assertEquals(WebViewActivity.class.getName(), guide.getComponent().getClassName());
        // The guide opens the web screen with the webView extra set to 2; -1 as the default makes
        // a missing extra fail.
        assertEquals(2, guide.getIntExtra("webView", -1));
        assertEquals(AboutUsActivity.class.getName(), open(center, R.id.service_about).getComponent().getClassName());
        // Calls are allowed on this device.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The number dialog must be confirmed before any call starts, so the Intent is read only
        // after confirm().
        center.findViewById(R.id.customer_number_view).performClick();
        confirm();
        Intent call = shadowOf(center).getNextStartedActivity();
        // Action and data are joined into one string so a single assertion checks both the
        // ACTION_CALL and the tel: number.
        assertEquals(Intent.ACTION_CALL + " tel:400-000-0000", call.getAction() + " " + call.getData());

        center.findViewById(R.id.log_out).performClick();
        confirm();
        // Log-out leaves an empty token, not a missing one, and closes the screen.
        assertEquals("", AppPrefs.getInstance().getToken());
        assertTrue(center.isFinishing());
    }

    @Test
    public void aNewUserSeesThePhoneAndTheStepsRowThatOpensVerification() {
        MapTest.signedInAt("13900000011", 39.9087, 116.3975);
        PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        // A user status of 0 or more marks the server's answer as stored; the extra idle lets the
        // screen draw from it before it is read.
        waitFor(() -> AppPrefs.getInstance().getUserStatus() >= 0);
        shadowOf(center.getMainLooper()).idle();
        String shown = screen(center);
        assertTrue(shown, shown.contains("not_certified_phone: 13900000011\n") && shown.contains("Three steps to rent a car"));
        assertEquals(AuthenticationActivity.class.getName(), open(center, R.id.user_state_view).getComponent().getClassName());
    }

    @Test
    public void aVerifiedUserWhoseDepositIsRefundingSeesItAndTheRowOpensTheWallet() throws Exception {
        MapTest.signedInAt("13800000001", 39.9087, 116.3975);
        // The deposit refund is requested on the server before the screen opens, so the screen's
        // first load already sees the refund in progress.
        OrderPollingTest.post("/refundDeposit", "{}");
        PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        waitFor(() -> center.findViewById(R.id.user_state_view).isShown()
                && screen(center).contains("deposit_payment_text: " + center.getString(R.string.deposit_refund_in) + "\n"));
        assertEquals(MyWalletActivity.class.getName(), open(center, R.id.user_state_view).getComponent().getClassName());
    }
}
