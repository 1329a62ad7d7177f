/*
 * Tests the deposit in three cases: paying it by WeChat as a new user, refunding it from the
 * wallet, and a refund that is refused while a ride is unpaid. Payment runs through helpers in
 * WechatResultTest and PayOrderTest in a fixed order. First the pay button's click is made, then
 * the server marks the trade paid, and only then is the WeChat answer fed back. refreshUserInfo
 * pulls changed server state into the app before screens are checked against it.
 */
package com.belleto.youcab;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.belleto.youcab.pay.deposit.view.PayDepositActivity;
import com.belleto.youcab.pay.deposit.view.PayDepositSuccessActivity;
import com.belleto.youcab.user.AuthenticationActivity;
import com.belleto.youcab.user.MyWalletActivity;
import com.belleto.youcab.user.WebViewActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.belleto.youcab.PayOrderTest.opened;
import static com.belleto.youcab.PayOrderTest.refreshUserInfo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DepositTest extends AppTestBase {

    @Test
    public void aPaidDepositAsksANewUserToVerifyThenLeadsToTheMapAndIsNotPaidTwice() {
        MapTest.signedInAt("13920000301", 39.9087, 116.3975);
        refreshUserInfo();
        PayDepositActivity deposit = Robolectric.buildActivity(PayDepositActivity.class).setup().get();
        // The button label carries the amount, so the test waits for it before paying.
        waitFor(() -> "Pay deposit: 299.0 yuan".equals(((TextView) deposit.findViewById(R.id.btn_pay_deposit)).getText().toString()));
        WechatResultTest.payByWechat(deposit.findViewById(R.id.btn_pay_deposit));
        // markPaid must find the trade that the click created; true means it did.
        assertTrue(server.markPaid(server.lastTradeNo("13920000301")));
        WechatResultTest.wechatAnswers(BaseResp.ErrCode.ERR_OK);

        // opened returns the intent the app started for that screen. The controller is kept so the
        // screen can be stopped and started later.
        ActivityController<PayDepositSuccessActivity> shown = Robolectric.buildActivity(PayDepositSuccessActivity.class,
                opened(PayDepositSuccessActivity.class)).setup();
        PayDepositSuccessActivity success = shown.get();
        // The deposit screen closes once the success screen has been started.
        waitFor(deposit::isFinishing);
        TextView desc = success.findViewById(R.id.pay_deposit_success_desc);
        TextView button = success.findViewById(R.id.btn_pay_deposit_success);
        // Before verification, the success screen asks the user to authenticate, and its button
        // opens AuthenticationActivity.
        assertEquals(success.getString(R.string.pay_deposit_success_no_authentication_desc), desc.getText().toString());
        assertEquals(success.getString(R.string.pay_deposit_success_no_authentication_btn_text), button.getText().toString());
        button.performClick();
        opened(AuthenticationActivity.class);

        server.approve("13920000301", true);
        refreshUserInfo();
        // Stop and start run the screen's start path again, after which its texts must reflect the
        // approval just loaded.
        shown.stop().start();
        assertEquals(success.getString(R.string.pay_deposit_success_desc), desc.getText().toString());
        assertEquals(success.getString(R.string.personal_center_use_car), button.getText().toString());
        button.performClick();
        Intent map = opened(MainActivity.class);
        // Masks the flags so that only CLEAR_TOP is tested, whatever other flags are set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, map.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(success.isFinishing());

        PayDepositActivity again = Robolectric.buildActivity(PayDepositActivity.class).setup().get();
        waitFor(() -> ((TextView) again.findViewById(R.id.btn_pay_deposit)).getText().toString().contains("299"));
        // Cleared so that the toast read below can only come from this click.
        ShadowToast.reset();
        again.findViewById(R.id.btn_pay_deposit).performClick();
        waitFor(again::isFinishing);
        assertEquals(again.getString(R.string.deposit_paid), ShadowToast.getTextOfLatestToast());
        // No trade exists for the user after the second press, so the paid deposit was not charged
        // again.
        assertNull(server.lastTradeNo("13920000301"));
    }

    @Test
    public void aDepositRefundedFromTheWalletIsRefundingAndOpensTheRefundPage() {
        MapTest.signedInAt("13800000001", 39.9087, 116.3975);
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        // Waits until the wallet shows the 299-yuan deposit before the return button is checked
        // and pressed.
        waitFor(() -> "Deposit 299 yuan".equals(((TextView) wallet.findViewById(R.id.my_deposit)).getText().toString()));
        assertEquals(wallet.getString(R.string.return_deposit),
                ((TextView) wallet.findViewById(R.id.pay_or_return_deposit)).getText().toString());
        wallet.findViewById(R.id.pay_or_return_deposit_view).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.return_deposit_dialog_btn_ok).performClick();
        // One second of looper time lets the refund request complete and the refund page open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent page = opened(WebViewActivity.class);
        // The refund page is started with webView 6 and the test server's refund_result.html.
        assertEquals(6, page.getIntExtra("webView", 0));
        assertEquals(server.url() + "/refund_result.html", page.getStringExtra("webViewUrl"));
        assertFalse(confirm.isShowing());
        WebViewActivity refund = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals(refund.getString(R.string.returning_deposit_title),
                ((TextView) refund.findViewById(R.id.action_title)).getText().toString());
        assertEquals(server.url() + "/refund_result.html",
                shadowOf((android.webkit.WebView) refund.findViewById(R.id.web_view)).getLastLoadedUrl());

        refreshUserInfo();
        // After the refund, refreshed state reports deposit status 2, the same value the refusal
        // test in BookingTest waits for after /refundDeposit.
        assertEquals(2, AppPrefs.getInstance().getDepositStatus());
    }

    @Test
    public void aRefundIsRefusedWhileARideIsUnpaid() {
        // returnedRide leaves this user with a ride that has been returned but not yet paid.
        PayOrderTest.returnedRide("13800000001");
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        waitFor(() -> wallet.getString(R.string.return_deposit).equals(
                ((TextView) wallet.findViewById(R.id.pay_or_return_deposit)).getText().toString()));
        wallet.findViewById(R.id.pay_or_return_deposit_view).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.return_deposit_dialog_btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The refusal appears as the wallet's tip, and the confirm dialog has closed.
        tipShows(wallet.findViewById(R.id.my_wallet_toast), wallet.getString(R.string.refund_error_un_pay_order));
        assertFalse(confirm.isShowing());
        refreshUserInfo();
        // The deposit status stays at 1 after the refused refund.
        assertEquals(1, AppPrefs.getInstance().getDepositStatus());
    }
}
