/*
 * Tests that the map screen polls the user's current order whenever it starts and resumes. It
 * opens the control panel for a reserved or rented order, telling them apart by the isUsed extra,
 * and opens the pay screen once the order is checked out. The order's state is changed directly on
 * the server with post(), as another device would change it. The map is stopped before each change
 * and resumed after it, so every resume brings a fresh poll that sees the new state.
 */
package com.belleto.youcab;

import android.content.Intent;

import com.belleto.youcab.pay.order.view.PayOrderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderPollingTest extends AppTestBase {

    /** The signed-in user's call to a server endpoint, as from another device; returns the reply. */
    static String post(String endpoint, String json) throws Exception {
        // Uses the token the app stored at sign-in, so the server treats the call as coming from
        // the same user as the app.
        return post(AppPrefs.getInstance().getToken(), endpoint, json);
    }

    static String post(String token, String endpoint, String json) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(server.url() + endpoint).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        // The token is sent as the raw Authorization value, with no scheme prefix.
        http.setRequestProperty("Authorization", token);
        try (OutputStream out = http.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an error status, so a refused call fails the test instead of
        // returning a body.
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The next screen the map opens once its order poll has answered. */
    private static Intent opened(MainActivity main) {
        Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the Intent that ended the wait. Each
        // getNextStartedActivity call takes one entry off the queue.
        waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void pollingOpensTheControlPanelForAReservedAndAnInUseOrderAndThePayScreenForAReturnedOne() throws Exception {
        MapTest.signedInAt("13800000001", 39.9087, 116.3975);
        // The regex keeps only the orderId value. If the reply has no orderId, replaceAll returns
        // the whole reply unchanged, and the assertion on the stored id fails.
        String orderId = post("/carBooking", "{\"carId\":1}").replaceAll(".*\"orderId\":\"(\\w+)\".*", "$1");
        ActivityController<MainActivity> map = Robolectric.buildActivity(MainActivity.class).setup();
        Intent reserved = opened(map.get());
        assertEquals(ControlPanelActivity.class.getName(), reserved.getComponent().getClassName());
        assertFalse(reserved.getBooleanExtra("isUsed", true));
        assertEquals(orderId, AppPrefs.getInstance().getOrderId());

        map.pause().stop();
        post("/rentCar", "{\"carId\":1}");
        map.start().resume();
        Intent inUse = opened(map.get());
        assertEquals(ControlPanelActivity.class.getName(), inUse.getComponent().getClassName());
        assertTrue(inUse.getBooleanExtra("isUsed", false));

        map.pause().stop();
        Thread.sleep(5);
        // The checkout reply must carry "paid":"1" before the map resumes and polls again.
        assertTrue(post("/checkout", "{\"orderId\":\"" + orderId + "\"}").contains("\"paid\":\"1\""));
        map.start().resume();
        assertEquals(PayOrderActivity.class.getName(), opened(map.get()).getComponent().getClassName());
    }
}
