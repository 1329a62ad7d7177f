/*
 * Checks the return-car screen. CheckOutActivity is built after a ride has been unlocked, and
 * pressing check_out_btn has one of two outcomes. When the user rode car 6 from outside a return
 * area, it refuses with a tip. Otherwise it finishes the screen, broadcasts check_out_success and
 * starts WebPayActivity on the page the server names, and that page must then load in the screen's
 * WebView.
 */
package com.belleto.youcab;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CheckOutTest extends AppTestBase {

    @Test
    public void returningTheCarOpensThePaymentPageTheServerNamesAndOutsideAReturnAreaIsRefused() {
        // Car 6 stands outside every return area. Nothing in the app opens this screen; it is
        // started as the manifest declares it.
        ControlPanelTest.unlock(ControlPanelTest.reserveAt("13800000002", 0, 39.9495, 116.5995).get());
        CheckOutActivity refused = Robolectric.buildActivity(CheckOutActivity.class).setup().get();
        refused.findViewById(R.id.check_out_btn).performClick();
        // The button is disabled while the request runs and enabled again once the tip has shown,
        // so a refused user can retry on the same screen.
        assertFalse(refused.findViewById(R.id.check_out_btn).isEnabled());
        tipShows(refused.findViewById(R.id.toast), "You are not in a return area.");
        assertTrue(refused.findViewById(R.id.check_out_btn).isEnabled());
        assertFalse(refused.isFinishing());

        ControlPanelActivity panel = ControlPanelTest.reserve("13800000001", 0).get();
        ControlPanelTest.unlock(panel);
        CheckOutActivity checkOut = Robolectric.buildActivity(CheckOutActivity.class).setup().get();
        checkOut.findViewById(R.id.check_out_btn).performClick();
        // Finishing is the success signal. The broadcast and the started intent are checked only
        // after it.
        waitFor(checkOut::isFinishing);

        // Scans every broadcast the application sent; the |= keeps the flag true once any
        // broadcast matches.
        boolean broadcast = false;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            broadcast |= "check_out_success".equals(sent.getAction());
        }
        assertTrue(broadcast);
        Intent next = shadowOf(checkOut).getNextStartedActivity();
        assertEquals(WebPayActivity.class.getName(), next.getComponent().getClassName());
        // The webView extra must be 8, and the page URL is built from server.url(), so it follows
        // the test server's address.
        assertEquals(8, next.getIntExtra("webView", -1));
        assertEquals(server.url() + "/questionnaire.html", next.getStringExtra("webViewUrl"));

        WebPayActivity page = Robolectric.buildActivity(WebPayActivity.class, next).setup().get();
        String shown = screen(page);
        assertTrue(shown, shown.contains("action_title: Pay for your trip\n"));
        WebView web = page.findViewById(R.id.web_view);
        // The payment screen must actually load that URL in its WebView, not just receive it as an
        // extra.
        assertEquals(server.url() + "/questionnaire.html", shadowOf(web).getLastLoadedUrl());
    }
}
