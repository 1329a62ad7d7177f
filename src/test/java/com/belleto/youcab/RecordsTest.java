/*
 * Tests the trade-record and trip-record list screens, which share RecordListActivity. First it
 * checks their empty view for a user with no history. Then it builds history through the app's own
 * requests: paid recharges and booked-then-cancelled cars. Each list is opened while the server is
 * out of reach, retried once the server is back, and paged with "load more". send submits a
 * request and waits for the answer, open waits until a screen reaches one of its end states, and
 * serverOutOfReach is also used by OffenceTest.
 */
package com.belleto.youcab;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belleto.youcab.api.model.CancelBookingResult;
import com.belleto.youcab.api.model.CarBookingResult;
import com.belleto.youcab.api.model.RechargeOrderResponse;
import com.belleto.youcab.net.http.Request;
import com.belleto.youcab.net.http.ResponseCallback;
import com.belleto.youcab.record.RecordListActivity;
import com.belleto.youcab.record.order.OrderRecordListActivity;
import com.belleto.youcab.record.trade.TradeRecordListActivity;
import com.belleto.youcab.request.CancelBookingRequest;
import com.belleto.youcab.request.CarBookingRequest;
import com.belleto.youcab.request.RequestDispatcher;
import com.belleto.youcab.request.SubmitPaymentQuery;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.function.Function;

import localserver.LocalServer;

import static org.junit.Assert.assertEquals;

public class RecordsTest extends AppTestBase {

    /** Sends one of the app's requests and waits for its answer. */
    @SuppressWarnings("unchecked")
    private static <T> T send(Function<ResponseCallback<T>, Request> request) {
        // A one-element array carries the answer out of the callback lambda. The cast back to T is
        // unchecked, hence the warning suppression.
        Object[] answer = {null};
        RequestDispatcher.submit(request.apply((sent, result, error) -> answer[0] = result));
        waitFor(() -> answer[0] != null);
        return (T) answer[0];
    }

    private static RecordListActivity open(Class<? extends RecordListActivity> screen) {
        RecordListActivity records = Robolectric.buildActivity(screen).setup().get();
        // Loading ends in one of three states: a visible list with at least one row, the empty
        // view, or the failure view. The wait accepts any of them, and each caller checks which
        // one it got.
        waitFor(() -> records.findViewById(R.id.record_list).getVisibility() == View.VISIBLE && rows(records) > 0
                || records.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE
                || records.findViewById(R.id.failed_layout).getVisibility() == View.VISIBLE);
        return records;
    }

    private static int rows(RecordListActivity records) {
        // The adapter count includes rows not yet laid out, so it gives the total loaded so far
        // and not only what is on screen.
        return ((ListView) records.findViewById(R.id.record_list)).getAdapter().getCount();
    }

    /** Loads the next page with "load more" and waits for its rows. */
    private static void loadMore(RecordListActivity records) {
        // The count is read before the click so the wait ends only once the new page has added
        // rows.
        int shown = rows(records);
        records.findViewById(R.id.load_more).performClick();
        waitFor(() -> rows(records) > shown);
    }

    private static String firstRow(RecordListActivity records, int id) {
        ListView list = records.findViewById(R.id.record_list);
        // Reading a row's views needs a laid-out child, which can arrive after the adapter count
        // has risen.
        waitFor(() -> list.getChildCount() > 0);
        return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }

    /** Points the app at a server that no longer answers (a closed port), as when the network is down. */
    static void serverOutOfReach() {
        LocalServer gone = LocalServer.start();
        // The server is started only to get a URL and stopped at once, so requests to that URL
        // find nothing listening.
        gone.stop();
        System.setProperty("youcab.server.url", gone.url());
    }

    /** With the server out of reach the screen shows the network failure; once it is back, retry loads it. */
    private static RecordListActivity failsThenRetries(Class<? extends RecordListActivity> screen) {
        serverOutOfReach();
        RecordListActivity records = open(screen);
        assertEquals(View.VISIBLE, records.findViewById(R.id.failed_layout).getVisibility());
        assertEquals(records.getString(R.string.net_failed_title),
                ((TextView) records.findViewById(R.id.failed_title)).getText().toString());
        // The real URL is restored before retry, so the retry is the first request that can
        // succeed.
        System.setProperty("youcab.server.url", server.url());
        records.findViewById(R.id.btn_retry).performClick();
        waitFor(() -> records.findViewById(R.id.failed_layout).getVisibility() == View.GONE);
        return records;
    }

    @Test
    public void tradeAndTripRecordsLoadPageByPageAndShowEmptyAndFailedViews() {
        // A user with no history, so both screens must reach the empty view.
        MapTest.signedInAt("13920000801", 39.9087, 116.3975);
        assertEquals(View.VISIBLE, open(TradeRecordListActivity.class).findViewById(R.id.empty_layout).getVisibility());
        assertEquals(View.VISIBLE, open(OrderRecordListActivity.class).findViewById(R.id.empty_layout).getVisibility());

        MapTest.signedInAt("13800000001", 39.9087, 116.3975);
        // Six recharges, each completed on the server with markPaid, produce this user's trade
        // records.
        for (int i = 0; i < 6; i++) {
            RecordsTest.<RechargeOrderResponse>send(answer -> new SubmitPaymentQuery(2, 1, answer));
            server.markPaid(server.lastTradeNo("13800000001"));
        }
        // Eleven bookings, each cancelled at once, make eleven trips, one more than a first page
        // of 10.
        for (int i = 0; i < 11; i++) {
            CarBookingResult booked = send(answer -> new CarBookingRequest(1, answer));
            RecordsTest.<CancelBookingResult>send(answer -> new CancelBookingRequest(booked.getBookingInfo().getOrderId(), answer));
        }

        RecordListActivity trades = failsThenRetries(TradeRecordListActivity.class);
        assertEquals(10, rows(trades));
        assertEquals(trades.getString(R.string.trade_mode_recharge_return_money), firstRow(trades, R.id.record_title));
        assertEquals("10 yuan", firstRow(trades, R.id.record_amount));
        assertEquals("WeChat Pay", firstRow(trades, R.id.record_detail));
        loadMore(trades);
        // The second page brings the total to 12. Nothing remains after that, so the load-more
        // footer hides.
        assertEquals(12, rows(trades));
        assertEquals(View.GONE, trades.findViewById(R.id.load_more).getVisibility());

        RecordListActivity trips = failsThenRetries(OrderRecordListActivity.class);
        assertEquals(10, rows(trips));
        assertEquals("BYD e5 A-E1001", firstRow(trips, R.id.record_title));
        assertEquals(View.VISIBLE, trips.findViewById(R.id.load_more).getVisibility());
        loadMore(trips);
        // 10 + 1 = 11 trips, after which the footer hides.
        assertEquals(11, rows(trips));
        assertEquals(View.GONE, trips.findViewById(R.id.load_more).getVisibility());

        // A trip list closed before its rows came, then one opened while another still loads: the newest loads.
        Robolectric.buildActivity(OrderRecordListActivity.class).setup().pause().stop().destroy();
        Robolectric.buildActivity(OrderRecordListActivity.class).setup();
        assertEquals(10, rows(open(OrderRecordListActivity.class)));
    }
}
