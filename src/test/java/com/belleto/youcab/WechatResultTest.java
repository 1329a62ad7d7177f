/*
 * Tests how each payment screen handles WeChat's answer. payByWechat taps a pay button and waits
 * for the toast saying WeChat is missing. wechatAnswers builds WXPayEntryActivity with the intent
 * WeChat's SDK would deliver. paidOnceTheServerHasIt covers the case where WeChat says paid before
 * the server has recorded it. The single test runs the order, top-up, deposit and fine screens in
 * turn with the paying screen still open. The helpers share Robolectric's latest-toast and
 * latest-dialog state, so their order matters.
 */
package com.belleto.youcab;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belleto.youcab.pay.deposit.view.PayDepositActivity;
import com.belleto.youcab.pay.deposit.view.PayDepositSuccessActivity;
import com.belleto.youcab.pay.order.view.PayOrderActivity;
import com.belleto.youcab.pay.order.view.PayOrderSuccessActivity;
import com.belleto.youcab.record.peccancy.pay.PayPeccancyActivity;
import com.belleto.youcab.user.MyWalletActivity;
import com.belleto.youcab.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.belleto.youcab.PayOrderTest.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WechatResultTest extends AppTestBase {

    /**
     * WeChat's answer to a payment as the WeChat app sends it to the app's WXPayEntryActivity: the
     * PayResp's bundle in the message envelope (sender, SDK version, checksum) the SDK checks.
     */
    static WXPayEntryActivity wechatAnswers(int errCode) {
        // toBundle writes errCode and the other response fields into the extras, where the entry
        // activity reads them back.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        // The envelope uses ConstantsAPI's keys so the SDK's handler finds its fields, and it
        // names WeChat's own package as the sender.
        extras.putString(ConstantsAPI.CONTENT, content);
        extras.putInt(ConstantsAPI.SDK_VERSION, Build.SDK_INT);
        extras.putString(ConstantsAPI.APP_PACKAGE, "com.tencent.mm");
        extras.putByteArray(ConstantsAPI.CHECK_SUM,
                com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, "com.tencent.mm"));
        extras.putString("wx_token_key", "com.tencent.mm.openapi.token");
        // The intent targets the entry activity explicitly; setup() creates it, and it handles the
        // answer during creation.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtras(extras);
        return Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
    }

    /** Taps the pay button and waits for the app's try to open WeChat, which is not installed here. */
    static void payByWechat(View button) {
        // Earlier toasts are cleared so that a stale message cannot satisfy the wait.
        ShadowToast.reset();
        button.performClick();
        waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.pay_without_wechat_remind)
                .equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * WeChat answers "paid" before the server has the money: the screen offers to check again; once
     * the trade is paid, checking again goes through.
     */
    private static void paidOnceTheServerHasIt(String phone) {
        WXPayEntryActivity entry = wechatAnswers(BaseResp.ErrCode.ERR_OK);
        // The entry activity shows the check-again dialog while the server still reports the trade
        // unpaid.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog checkAgain = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(entry.getString(R.string.retry_query_pay_restul_message), shadowOf(checkAgain).getMessage().toString());
        // The trade is marked paid only after the dialog appears, so the first query sees it
        // unpaid and the second sees it paid.
        assertTrue(server.markPaid(server.lastTradeNo(phone)));
        checkAgain.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(entry::isFinishing);
    }

    private static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when there is no dialog or the latest one was dismissed, so a wait on the
        // message needs a dialog that is showing.
        return dialog == null || !dialog.isShowing() ? null : text(dialog, android.R.id.message);
    }

    @Test
    public void wechatAnswersForAnOrderTheDepositATopUpAndAFineAreCancelledPendingOrPaid() {
        String cancelled = RuntimeEnvironment.getApplication().getString(R.string.pay_cancel_remind);

        PayOrderTest.returnedRide("13800000001");
        PayOrderActivity order = Robolectric.buildActivity(PayOrderActivity.class).setup().get();
        waitFor(() -> order.findViewById(R.id.btn_pay).isEnabled());
        // Chooses WeChat as the payment method before paying.
        order.findViewById(R.id.pay_wx_layout).performClick();
        payByWechat(order.findViewById(R.id.btn_pay));
        // A cancelled answer finishes the entry activity during setup and toasts the cancel
        // message.
        assertTrue(wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL).isFinishing());
        assertEquals(cancelled, ShadowToast.getTextOfLatestToast());
        opened(PayOrderActivity.class);
        paidOnceTheServerHasIt("13800000001");
        // The success screen is built from the intent that started it, so that its own setup runs
        // before the order screen is checked for finishing.
        Robolectric.buildActivity(PayOrderSuccessActivity.class, opened(PayOrderSuccessActivity.class)).setup();
        waitFor(order::isFinishing);

        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        TextView walletTip = wallet.findViewById(R.id.my_wallet_toast);
        waitFor(() -> "Top up 50 yuan".equals(((TextView) wallet.findViewById(R.id.recharge_btn)).getText().toString()));
        payByWechat(wallet.findViewById(R.id.recharge_btn));
        // The wallet reports the cancel in its own tip view with a wallet-specific message, not in
        // a toast.
        wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
        tipShows(walletTip, wallet.getString(R.string.recharge_cancel));
        paidOnceTheServerHasIt("13800000001");
        tipShows(walletTip, wallet.getString(R.string.recharge_success));
        // The 50-yuan default top-up on this account's 100 yuan gives 150.
        waitFor(() -> "150 yuan".equals(((TextView) wallet.findViewById(R.id.my_balance)).getText().toString()));

        // A second account pays the deposit, once the 299.0 amount has loaded.
        MapTest.signedInAt("13920000201", 39.9087, 116.3975);
        PayDepositActivity deposit = Robolectric.buildActivity(PayDepositActivity.class).setup().get();
        waitFor(() -> ((TextView) deposit.findViewById(R.id.deposit_text)).getText().toString().equals("299.0"));
        payByWechat(deposit.findViewById(R.id.btn_pay_deposit));
        assertTrue(wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL).isFinishing());
        assertEquals(cancelled, ShadowToast.getTextOfLatestToast());
        paidOnceTheServerHasIt("13920000201");
        opened(PayDepositSuccessActivity.class);

        MapTest.signedInAt("13800000002", 39.9087, 116.3975);
        PayPeccancyActivity fine = Robolectric.buildActivity(PayPeccancyActivity.class).setup().get();
        ((EditText) fine.findViewById(R.id.fee_edit)).setText("200");
        payByWechat(fine.findViewById(R.id.btn_pay));
        wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
        // A cancelled fine payment shows a failure dialog. It is dismissed so that the check-again
        // dialog becomes the latest one.
        waitFor(() -> fine.getString(R.string.peccancy_pay_fail_message).equals(latestDialogMessage()));
        ShadowDialog.getLatestDialog().dismiss();
        paidOnceTheServerHasIt("13800000002");
        waitFor(() -> fine.getString(R.string.peccancy_pay_success_message).equals(latestDialogMessage()));
    }
}
