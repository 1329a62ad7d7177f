/*
 * Robolectric tests of the offence list and the fine-payment screen, run against the shared test
 * server held by AppTestBase. The first test points the app at a closed port, checks the failure
 * view, then restores the server URL and presses retry. It does this for a user with no offences
 * and for one with a single offence. It then opens the pay screen from that row, checks that a
 * zero fine is refused, pays 200 by WeChat and reads the newest trade back through latestTrade.
 * The second test checks how the fine field rewrites what is typed.
 */
package com.belleto.youcab;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belleto.youcab.api.model.TradeRecord;
import com.belleto.youcab.api.model.TradeRecordsResult;
import com.belleto.youcab.record.peccancy.PeccancyListActivity;
import com.belleto.youcab.record.peccancy.pay.PayPeccancyActivity;
import com.belleto.youcab.request.RequestDispatcher;
import com.belleto.youcab.request.TradeRecordsQuery;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static com.belleto.youcab.PayOrderTest.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class OffenceTest extends AppTestBase {

    /** The user's newest trade as the server lists it to the app. */
    private static TradeRecord latestTrade() {
        // A one-element array lets the callback lambda, which cannot assign a local variable, hand
        // the result back to the wait on the next line.
        TradeRecordsResult[] page = {null};
        RequestDispatcher.submit(new TradeRecordsQuery(0, (request, result, error) -> page[0] = result));
        waitFor(() -> page[0] != null);
        // Only page 0 is asked for and its first entry is taken, so this helper assumes the user
        // already has at least one trade.
        return page[0].getTradeRecords().get(0);
    }

    @Test
    public void theListShowsTheUsersOffencesOrItsFailureAndAFineIsPaidOnlyForAnAmountAboveZero() {
        // This user is expected to have no offences, so after the retry only the empty view may
        // show.
        MapTest.signedInAt("13800000001", 39.9087, 116.3975);
        RecordsTest.serverOutOfReach();
        PeccancyListActivity none = Robolectric.buildActivity(PeccancyListActivity.class).setup().get();
        waitFor(() -> none.findViewById(R.id.failed_layout).getVisibility() == View.VISIBLE);
        // The retry reaches the test server only because the URL property is set again before the
        // click.
        System.setProperty("youcab.server.url", server.url());
        none.findViewById(R.id.btn_retry).performClick();
        waitFor(() -> none.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        // The empty, list and failure views exclude one another: once empty shows, the other two
        // must be GONE.
        assertEquals(View.GONE, none.findViewById(R.id.peccancy_list).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.failed_layout).getVisibility());

        // A second user, expected to have exactly one offence, so the list path is taken instead
        // of the empty one.
        MapTest.signedInAt("13800000002", 39.9087, 116.3975);
        RecordsTest.serverOutOfReach();
        PeccancyListActivity list = Robolectric.buildActivity(PeccancyListActivity.class).setup().get();
        waitFor(() -> list.findViewById(R.id.failed_layout).getVisibility() == View.VISIBLE);
        assertEquals(list.getString(R.string.net_failed_title), ((TextView) list.findViewById(R.id.failed_title)).getText().toString());
        System.setProperty("youcab.server.url", server.url());
        list.findViewById(R.id.btn_retry).performClick();
        RecyclerView rows = list.findViewById(R.id.peccancy_list);
        // The wait also needs a laid-out child, not only a visible list, because getChildAt(0)
        // below reads views of a bound row.
        waitFor(() -> rows.getVisibility() == View.VISIBLE && rows.getChildCount() > 0);
        assertEquals(View.GONE, list.findViewById(R.id.failed_layout).getVisibility());
        assertEquals(1, rows.getAdapter().getItemCount());
        View row = rows.getChildAt(0);
        assertEquals("S0000001", ((TextView) row.findViewById(R.id.order_id)).getText().toString());
        assertEquals("2024-05-01 09:12:00", ((TextView) row.findViewById(R.id.book_time)).getText().toString());
        assertEquals("Speeding on Second Ring Road, fine 200", ((TextView) row.findViewById(R.id.detail)).getText().toString());

        list.findViewById(R.id.self_pay).performClick();
        // The pay screen is built from the Intent the list actually started, so it gets the same
        // extras the self_pay click passed.
        PayPeccancyActivity pay = Robolectric.buildActivity(PayPeccancyActivity.class, opened(PayPeccancyActivity.class)).setup().get();
        EditText fee = pay.findViewById(R.id.fee_edit);
        View button = pay.findViewById(R.id.btn_pay);
        assertFalse(button.isEnabled());
        // Any text, even "0", enables the button; the amount is checked only on click. The click
        // shows the number-error toast, clears the field, disables the button again and creates no
        // server trade.
        fee.setText("0");
        assertTrue(button.isEnabled());
        button.performClick();
        assertEquals(pay.getString(R.string.peccancy_pay_number_error), ShadowToast.getTextOfLatestToast());
        assertEquals("", fee.getText().toString());
        assertFalse(button.isEnabled());
        assertNull(server.lastTradeNo("13800000002"));

        // From here a valid 200 is paid: markPaid completes the WeChat trade on the server, and
        // the newest trade must carry type 6 and amount 200 exactly (a delta of 0).
        fee.setText("200");
        WechatResultTest.payByWechat(button);
        assertTrue(server.markPaid(server.lastTradeNo("13800000002")));
        TradeRecord paid = latestTrade();
        assertEquals(6, paid.getTradeType());
        assertEquals(200, paid.getTradeAmount(), 0);
    }

    @Test
    public void theFineFieldLeadsADotWithZeroAndKeepsTwoDecimals() {
        MapTest.signedInAt("13800000002", 39.9087, 116.3975);
        // The screen is opened with no Intent extras, so only the field's input rules are under
        // test.
        PayPeccancyActivity pay = Robolectric.buildActivity(PayPeccancyActivity.class).setup().get();
        EditText fee = pay.findViewById(R.id.fee_edit);
        TextView button = pay.findViewById(R.id.btn_pay);
        // A leading dot gets a zero in front: ".5" becomes "0.5".
        fee.setText(".5");
        assertEquals("0.5", fee.getText().toString());
        // Digits past the second decimal are dropped, not rounded: "12.345" becomes "12.34", and
        // the pay button label follows the field.
        fee.setText("12.345");
        assertEquals("12.34", fee.getText().toString());
        assertEquals("WeChat Pay:12.34 yuan", button.getText().toString());
    }
}
