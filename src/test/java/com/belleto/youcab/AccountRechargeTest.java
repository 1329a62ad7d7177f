/*
 * Drives the account top-up screen against the local server for a signed-in user whose balance
 * starts at 100. Helpers open the screen for a payment type, type an amount and press confirm,
 * then play UnionPay's payment screen and feed its answer back. The test checks the toasts, the
 * trade numbers the server records and the balance read back after each payment.
 */
package com.belleto.youcab;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.unionpay.uppay.PayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.solvavan.app.ui.activity.AccountRechargeActivity;

import static com.belleto.youcab.PayOrderTest.refreshUserInfo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class AccountRechargeTest extends AppTestBase {

    /**
     * The "type" extra picks the payment method; the titles asserted below show 3 as UnionPay and
     * 2 as WeChat.
     */
    private static AccountRechargeActivity topUpBy(int paymentType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountRechargeActivity.class).putExtra("type", paymentType);
        return Robolectric.buildActivity(AccountRechargeActivity.class, intent).setup().get();
    }

    /** Types the amount, confirms and waits for the toast the screen then shows. */
    private static String confirm(AccountRechargeActivity screen, String amount) {
        // Cleared so that a toast from an earlier step is not taken as this click's answer.
        ShadowToast.reset();
        ((EditText) screen.findViewById(R.id.et_accountrecharge_rechargesum)).setText(amount);
        screen.findViewById(R.id.ripple_accountrecharge_comfrim).performClick();
        // Either a toast (refused input or an error) or a started payment screen ends the wait, so
        // the return value is null when the payment screen opened.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null || shadowOf(screen).peekNextStartedActivityForResult() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** UnionPay's payment screen answers the top-up; its answer goes back to the recharge screen. */
    private static String unionPayAnswers(AccountRechargeActivity screen, String expectedTradeNo) {
        ShadowActivity.IntentForResult payment = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PayActivity.class.getName(), payment.intent.getComponent().getClassName());
        assertEquals(expectedTradeNo, payment.intent.getStringExtra("tn"));
        Activity pay = Robolectric.buildActivity(PayActivity.class, payment.intent).setup().get();
        // Delivers the payment screen's result code and intent back to the recharge screen, as if
        // that screen had returned.
        shadowOf(screen).receiveResult(payment.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void topUpsByUnionPayAndWechatGoToPayBalanceAndAnEmptyAmountIsRefused() {
        MapTest.signedInAt("13800000001", 39.9087, 116.3975);
        AccountRechargeActivity unionPay = topUpBy(3);
        assertEquals("银联充值", ((TextView) unionPay.findViewById(R.id.tv_accountrecharge_paymenttype)).getText().toString());
        // An empty amount is refused before any order is made, so the server has no trade number
        // for this user.
        assertEquals("请输入充值金额", confirm(unionPay, ""));
        assertNull(server.lastTradeNo("13800000001"));

        assertNull(confirm(unionPay, "50"));
        // With no result set beforehand, the payment screen answers as cancelled, and the balance
        // stays at 100.
        assertEquals(" 你已取消了本次的充值！ ", unionPayAnswers(unionPay, server.lastTradeNo("13800000001")));
        assertEquals(100f, refreshUserInfo(), 0);

        assertNull(confirm(unionPay, "50"));
        String tradeNo = server.lastTradeNo("13800000001");
        // The order is marked paid on the server before the payment answer arrives, so the
        // refreshed balance shows 100 + 50 = 150.
        server.markPaid(tradeNo);
        PayActivity.setNextResult("success");
        ShadowToast.reset();
        assertEquals(" 充值成功！ ", unionPayAnswers(unionPay, tradeNo));
        assertEquals(150f, refreshUserInfo(), 0);

        AccountRechargeActivity wechat = topUpBy(2);
        assertEquals("微信充值", ((TextView) wechat.findViewById(R.id.tv_accountrecharge_paymenttype)).getText().toString());
        String unpaid = server.lastTradeNo("13800000001");
        // "¥30" is accepted as an amount: a new trade number exists even though the WeChat step is
        // then refused.
        assertEquals("请您下载支持充值的微信版本", confirm(wechat, "¥30"));
        assertNotEquals(unpaid, server.lastTradeNo("13800000001"));
    }
}
