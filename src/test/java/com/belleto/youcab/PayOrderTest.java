/*
 * Tests the pay screen for a finished ride. The static helpers build each state through the app's
 * own request classes and CarControlManager. returnedRide leaves an unpaid checked-out ride,
 * verifiedNewUser gives a verified user with a paid deposit, refreshUserInfo reads the balance
 * back, and opened drains the app's started-activity queue to find a given screen. The first test
 * pays from the balance, keeps a WeChat choice across a refetch, follows the success screen and
 * questionnaire, and sends a low balance to the wallet. The second has the server refuse a balance
 * payment and checks that the back key cannot leave the unpaid order.
 */
package com.belleto.youcab;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belleto.youcab.callback.CarControlManager;
import com.belleto.youcab.pay.order.view.PayOrderActivity;
import com.belleto.youcab.pay.order.view.PayOrderSuccessActivity;
import com.belleto.youcab.request.DepositRequest;
import com.belleto.youcab.request.RentCarRequest;
import com.belleto.youcab.request.RequestDispatcher;
import com.belleto.youcab.user.MyWalletActivity;
import com.belleto.youcab.user.UserManager;
import com.belleto.youcab.user.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PayOrderTest extends AppTestBase {

    /** Signs the user in, reserves car 1, unlocks and returns it through the app's car requests: a returned, unpaid ride. */
    static void returnedRide(String phone) {
        MapTest.signedInAt(phone, 39.9087, 116.3975);
        CarControlManager cars = CarControlManager.getInstance();
        // The previous order id and checkout object are kept so the waits below end on this ride's
        // values, not on those left by an earlier call.
        String lastOrder = AppPrefs.getInstance().getOrderId();
        Object lastCheckout = cars.getCheckOutInfo();
        cars.reserveCar(1);
        waitFor(() -> !AppPrefs.getInstance().getOrderId().equals(lastOrder));
        boolean[] unlocked = {false};
        // The callback sets the flag for any answer, result or error, so this wait ends on a
        // reply, not only on a successful unlock.
        RequestDispatcher.submit(new RentCarRequest(1, phone, (request, result, error) -> unlocked[0] = true));
        waitFor(() -> unlocked[0]);
        cars.checkOut();
        // The checkout info is compared by reference, so only a new object, not an equal one from
        // an earlier ride, ends the wait.
        waitFor(() -> cars.getCheckOutInfo() != null && cars.getCheckOutInfo() != lastCheckout);
    }

    /** A new user whom the operator verified and who paid the deposit by WeChat: balance 0. */
    static void verifiedNewUser(String phone) {
        MapTest.signedInAt(phone, 39.9087, 116.3975);
        server.approve(phone, true);
        boolean[] ordered = {false};
        // The callback fires on any answer. The server trade then has to be completed with
        // markPaid, and the assertTrue makes the helper fail if no trade was recorded for this
        // phone.
        RequestDispatcher.submit(new DepositRequest(1, 299f, (request, result, error) -> ordered[0] = true));
        waitFor(() -> ordered[0]);
        assertTrue(server.markPaid(server.lastTradeNo(phone)));
    }

    /** Runs the looper until the app has started the given screen, and returns its Intent. */
    static Intent opened(Class<?> screen) {
        Intent[] found = {null};
        waitFor(() -> {
            // Every started Intent is taken off the queue until one names the screen. Intents for
            // other screens, and those with no component, are discarded, so a later call cannot
            // find them.
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The app asks the server for the user's state, as its screens do; returns the balance it stored. */
    static float refreshUserInfo() {
        // -1 marks "not yet refreshed". A real balance can be 0, as for a new user, so 0 could not
        // serve as the marker.
        AppPrefs.getInstance().setBalance(-1);
        UserManager.getInstance().updateUserInfo();
        waitFor(() -> AppPrefs.getInstance().getBalance() != -1);
        return AppPrefs.getInstance().getBalance();
    }

    @Test
    public void aReturnedRideIsPaidFromTheBalanceAndATooLowBalanceLeadsToTheWallet() {
        returnedRide("13800000001");
        assertEquals(100f, refreshUserInfo(), 0);
        ActivityController<PayOrderActivity> controller = Robolectric.buildActivity(PayOrderActivity.class).setup();
        PayOrderActivity pay = controller.get();
        // The button is enabled only once the fee has arrived, so all text checks wait for it.
        waitFor(() -> pay.findViewById(R.id.btn_pay).isEnabled());
        assertEquals("0.5 yuan", ((TextView) pay.findViewById(R.id.total_text)).getText().toString());
        assertEquals("Pay by balance: 0.5 yuan", ((TextView) pay.findViewById(R.id.btn_pay)).getText().toString());
        assertEquals(View.GONE, pay.findViewById(R.id.pay_balance_insufficient).getVisibility());

        // WeChat chosen stays chosen when the fee is fetched again (the screen, opened anew, asks at once).
        View weChat = pay.findViewById(R.id.pay_wx_layout);
        weChat.performClick();
        // The current listener is kept because the screen installs a new one after each fee fetch.
        // Seeing it change proves that newIntent caused a refetch, after which the label must
        // still name WeChat.
        View.OnClickListener shown = shadowOf(weChat).getOnClickListener();
        controller.newIntent(new Intent());
        waitFor(() -> shadowOf(weChat).getOnClickListener() != shown);
        assertEquals("Pay by WeChat Pay: 0.5 yuan", ((TextView) pay.findViewById(R.id.btn_pay)).getText().toString());
        // Balance is chosen again so that the payment below comes out of the 100 balance.
        pay.findViewById(R.id.pay_balance_layout).performClick();

        pay.findViewById(R.id.btn_pay).performClick();
        Intent paid = opened(PayOrderSuccessActivity.class);
        assertTrue(paid.getBooleanExtra("isFromOrder", false));
        assertTrue(pay.isFinishing());
        // 100 − 0.5 = 99.5, compared with a small delta because the balance is a float.
        assertEquals(99.5f, refreshUserInfo(), 0.001);
        PayOrderSuccessActivity success = Robolectric.buildActivity(PayOrderSuccessActivity.class, paid).setup().get();
        assertEquals(success.getString(R.string.pay_order_success_title),
                ((TextView) success.findViewById(R.id.action_title)).getText().toString());
        success.findViewById(R.id.btn_pay_order_success).performClick();
        // The flags are masked so only CLEAR_TOP is required; other flags may be set as well.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, opened(MainActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(success.isFinishing());
        // The ride's questionnaire, whose page the server named, is offered on the success screen.
        Robolectric.buildActivity(PayOrderSuccessActivity.class, paid).setup().get().findViewById(R.id.btn_evaluate).performClick();
        ActivityController<WebViewActivity> questionnaire = Robolectric.buildActivity(WebViewActivity.class, opened(WebViewActivity.class)).setup();
        assertEquals(server.url() + "/questionnaire.html", shadowOf((WebView) questionnaire.get().findViewById(R.id.web_view)).getLastLoadedUrl());
        // Turned, the screen is made anew on the same page.
        questionnaire.recreate();
        assertEquals(server.url() + "/questionnaire.html", shadowOf((WebView) questionnaire.get().findViewById(R.id.web_view)).getLastLoadedUrl());

        verifiedNewUser("13920000101");
        returnedRide("13920000101");
        // The new user's balance is 0, so the screen must flag balance as too low and pre-select
        // WeChat.
        assertEquals(0f, refreshUserInfo(), 0);
        PayOrderActivity lowBalance = Robolectric.buildActivity(PayOrderActivity.class).setup().get();
        waitFor(() -> lowBalance.findViewById(R.id.btn_pay).isEnabled());
        assertEquals(View.VISIBLE, lowBalance.findViewById(R.id.pay_balance_insufficient).getVisibility());
        assertEquals("Pay by WeChat Pay: 0.5 yuan", ((TextView) lowBalance.findViewById(R.id.btn_pay)).getText().toString());
        // Picking balance when it is too low leaves the pay screen for the wallet with
        // isFromPayOrder set. The wallet's back button then returns to the pay screen.
        lowBalance.findViewById(R.id.pay_balance_layout).performClick();
        Intent toWallet = opened(MyWalletActivity.class);
        assertTrue(toWallet.getBooleanExtra("isFromPayOrder", false));
        assertTrue(lowBalance.isFinishing());
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class, toWallet).setup().get();
        wallet.findViewById(R.id.action_back).performClick();
        opened(PayOrderActivity.class);
        assertTrue(wallet.isFinishing());
    }

    @Test
    public void aBalancePaymentTheServerRefusesAsTooLowFetchesTheRealBalanceAndTheUnpaidOrderCannotBeLeft() {
        MapTest.signedInAt("13800000001", 39.9087, 116.3975);
        // No refresh follows for the second user, so the pay screen starts from the 100 stored for
        // the first user. That is why it offers balance below although the server holds 0 for this
        // user.
        assertEquals(100f, refreshUserInfo(), 0);
        verifiedNewUser("13920000102");
        returnedRide("13920000102");
        PayOrderActivity pay = Robolectric.buildActivity(PayOrderActivity.class).setup().get();
        TextView button = pay.findViewById(R.id.btn_pay);
        waitFor(button::isEnabled);
        assertEquals("Pay by balance: 0.5 yuan", button.getText().toString());

        button.performClick();
        // The wait needs the dialog that has btn_ok and is showing, because an earlier dialog may
        // still be the latest one when the wait begins.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog tooLow = ShadowDialog.getLatestDialog();
        tooLow.findViewById(R.id.btn_ok).performClick();
        // After OK the dialog shows its loading view while the real balance is fetched; the 1 s
        // idle lets that fetch and the dialog's close run.
        assertEquals(View.VISIBLE, tooLow.findViewById(R.id.balance_insufficient_loading_view).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> !tooLow.isShowing());
        assertEquals("Pay by WeChat Pay: 0.5 yuan", button.getText().toString());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.pay_balance_insufficient).getVisibility());
        // The balance row now shows the server's 0, and the choice has moved to WeChat.
        assertEquals("Balance (0 yuan)", ((TextView) pay.findViewById(R.id.pay_balance_text)).getText().toString());

        // Back is sent as a down/up pair; the screen must show the unpaid hint and stay open.
        pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        tipShows(pay.findViewById(R.id.toast), pay.getString(R.string.your_order_unpaid_hint_text));
        assertFalse(pay.isFinishing());
    }
}
