/*
 * Checks the coupon screen in three states. Signed out, it shows its empty layout. With the server
 * unreachable, it shows its failure layout. Signed in, it lists the cash coupons and, once the
 * special tab is pressed, the special ones. Each state gets a newly built CouponActivity, so the
 * sign-in and server setting must be in place before each build.
 */
package com.belleto.youcab;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class CouponTest extends AppTestBase {

    /**
     * Reads the text of a TextView found by id inside a list row or any other view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theCashAndSpecialTabsListTheUsersCouponsASignedOutUserSeesNoneAndNoNetworkShowsTheFailure() {
        // Built before any sign-in, so the empty layout must show and the list must stay hidden.
        CouponActivity signedOut = Robolectric.buildActivity(CouponActivity.class).setup().get();
        waitFor(() -> signedOut.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, signedOut.findViewById(R.id.coupon_list).getVisibility());

        MapTest.signedInAt("13800000001", 39.9087, 116.3975);
        RecordsTest.serverOutOfReach();
        CouponActivity offline = Robolectric.buildActivity(CouponActivity.class).setup().get();
        waitFor(() -> offline.findViewById(R.id.failed_layout).getVisibility() == View.VISIBLE);
        // The failure layout's title must be the net_failed_title string, looked up through the
        // window's decor view.
        assertEquals(offline.getString(R.string.net_failed_title), text(offline.getWindow().getDecorView(), R.id.failed_title));
        // youcab.server.url is pointed at the test server again before the next screen is built.
        // The checks below expect a coupon list, not the failure layout.
        System.setProperty("youcab.server.url", server.url());

        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class).setup().get();
        ListView list = coupons.findViewById(R.id.coupon_list);
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
        // There is exactly one cash coupon, and its amount shows two decimals, as 10.00.
        assertEquals(1, list.getAdapter().getCount());
        View cash = list.getChildAt(0);
        assertEquals("New user coupon", text(cash, R.id.coupon_title));
        assertEquals("10.00", text(cash, R.id.cash_coupon_amount));
        assertEquals("yuan", text(cash, R.id.cash_coupon_unit));
        assertEquals("Rides over 10", text(cash, R.id.coupon_use_condition));
        assertEquals("2030-12-31", text(cash, R.id.coupon_expire));
        // Cash rows show the cash amount view and hide the special discount view; the special row
        // below is the reverse.
        assertEquals(View.VISIBLE, cash.findViewById(R.id.cash_coupon_derate).getVisibility());
        assertEquals(View.GONE, cash.findViewById(R.id.special_coupon_derate).getVisibility());

        coupons.findViewById(R.id.special_coupon_layout).performClick();
        // The ListView reuses its rows, so the wait is on the first row's title turning into the
        // special coupon, not on the row count alone.
        waitFor(() -> list.getChildCount() > 0 && "Weekend discount".equals(text(list.getChildAt(0), R.id.coupon_title)));
        View special = list.getChildAt(0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("8.5", text(special, R.id.special_coupon_derate));
        assertEquals(View.VISIBLE, special.findViewById(R.id.special_coupon_derate).getVisibility());
        assertEquals(View.GONE, special.findViewById(R.id.cash_coupon_derate).getVisibility());
    }
}
