/*
 * Tests the wallet and top-up screens against the shared server. The first test covers a new
 * account's empty wallet, a load failure and its retry, the agreement checkbox that gates the
 * top-up button, and a WeChat top-up. The second takes an Alipay top-up through PayTask's
 * cancelled default and then a forced paid answer. Neither payment app runs here, so completion is
 * simulated: the account's latest trade is marked paid on the server, and the screen queries
 * again.
 */
package com.belleto.youcab;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.belleto.youcab.pay.deposit.view.PayDepositActivity;
import com.belleto.youcab.pay.recharge.RechargeActivity;
import com.belleto.youcab.user.MyWalletActivity;
import com.belleto.youcab.user.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.belleto.youcab.PayOrderTest.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WalletTest extends AppTestBase {

    /**
     * Reads a view's text as a String; the id must name a TextView, or the cast throws
     * ClassCastException.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theWalletShowsTheServersBalanceAndDepositOrItsFailureAndTopsUpByTheChosenAmountOnceAgreed() {
        MapTest.signedInAt("13920000601", 39.9087, 116.3975);
        MyWalletActivity newUser = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        // The amount list's adapter being set marks the wallet data as loaded.
        waitFor(() -> ((ListView) newUser.findViewById(R.id.payment_list)).getAdapter() != null);
        assertEquals(newUser.getString(R.string.pay_deposit), text(newUser, R.id.pay_or_return_deposit));
        assertEquals("0 yuan", text(newUser, R.id.my_balance));
        assertEquals("Deposit 0 yuan", text(newUser, R.id.my_deposit));
        // With no deposit paid, this row leads to the deposit payment screen.
        newUser.findViewById(R.id.pay_or_return_deposit_view).performClick();
        opened(PayDepositActivity.class);

        MapTest.signedInAt("13800000001", 39.9087, 116.3975);
        RecordsTest.serverOutOfReach();
        ActivityController<MyWalletActivity> controller = Robolectric.buildActivity(MyWalletActivity.class).setup();
        MyWalletActivity wallet = controller.get();
        waitFor(() -> wallet.findViewById(R.id.failed_layout).getVisibility() == View.VISIBLE);
        assertEquals(wallet.getString(R.string.net_failed_title), text(wallet, R.id.failed_title));
        // The server URL property is pointed back at the shared server before the retry, so the
        // retried request can succeed.
        System.setProperty("youcab.server.url", server.url());
        wallet.findViewById(R.id.btn_retry).performClick();
        ListView options = wallet.findViewById(R.id.payment_list);
        // Three child views means every amount option is laid out. The default choice labels the
        // button 50 yuan.
        waitFor(() -> options.getAdapter() != null && options.getChildCount() == 3);
        assertEquals(View.GONE, wallet.findViewById(R.id.failed_layout).getVisibility());
        assertEquals("100 yuan", text(wallet, R.id.my_balance));
        assertEquals("Deposit 299 yuan", text(wallet, R.id.my_deposit));
        assertEquals(wallet.getString(R.string.return_deposit), text(wallet, R.id.pay_or_return_deposit));
        assertEquals("Top up 50 yuan", text(wallet, R.id.recharge_btn));

        CheckBox agreed = wallet.findViewById(R.id.read_recharge_protocol_checkbox);
        // Each click toggles the box, which starts checked: first off, which disables top-up, then
        // on again.
        agreed.performClick();
        assertFalse(wallet.findViewById(R.id.recharge_btn).isEnabled());
        agreed.performClick();
        assertTrue(wallet.findViewById(R.id.recharge_btn).isEnabled());
        wallet.findViewById(R.id.read_recharge_protocol_text).performClick();
        assertEquals(1, opened(WebViewActivity.class).getIntExtra("webView", 0));

        // Picks the second option (position 1, id 1), and the button label follows the choice.
        options.performItemClick(options.getChildAt(1), 1, 1);
        assertEquals("Top up 100 yuan", text(wallet, R.id.recharge_btn));
        WechatResultTest.payByWechat(wallet.findViewById(R.id.recharge_btn));
        // The assert fails if markPaid returns false for the account's latest trade number.
        assertTrue(server.markPaid(server.lastTradeNo("13800000001")));
        // Stopping and starting the activity replays onStop and onStart, after which the wallet
        // shows the balance again. The expected 210 is whatever the server now reports, not a sum
        // computed by the test.
        controller.stop().start();
        waitFor(() -> "210 yuan".equals(text(wallet, R.id.my_balance)));
    }

    @Test
    public void aTopUpByAlipayIsCancelledOrPendingUntilTheServerHasItThenShowsTheNewBalance() {
        MapTest.signedInAt("13800000001", 39.9087, 116.3975);
        RechargeActivity topUp = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        // On this screen, tips appear in this TextView instead of a Toast.
        TextView tip = topUp.findViewById(R.id.toast);
        waitFor(() -> "Top up 50 yuan".equals(text(topUp, R.id.recharge_btn)));
        assertEquals("100 yuan", text(topUp, R.id.my_balance));
        // Selects Alipay; the first pay click then gets PayTask's default cancelled answer.
        topUp.findViewById(R.id.ali_pay_layout).performClick();

        topUp.findViewById(R.id.recharge_btn).performClick();
        tipShows(tip, topUp.getString(R.string.pay_cancel_remind));

        // Alipay now reports success, but the server has no payment yet, so the screen asks
        // whether to check again.
        PayTask.setNextResult("9000");
        topUp.findViewById(R.id.recharge_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog checkAgain = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(topUp.getString(R.string.retry_query_pay_restul_message),
                ((TextView) checkAgain.findViewById(android.R.id.message)).getText().toString());
        // The trade is marked paid before the positive button is pressed, so the second query
        // succeeds. The 50-yuan default then takes the balance from 100 to 150.
        assertTrue(server.markPaid(server.lastTradeNo("13800000001")));
        checkAgain.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tipShows(tip, topUp.getString(R.string.recharge_success));
        waitFor(() -> "150 yuan".equals(text(topUp, R.id.my_balance)));
    }
}
