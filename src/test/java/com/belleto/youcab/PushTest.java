/*
 * Tests the app's handling of JPush broadcasts. push() sends a broadcast carrying the app's
 * package as its category, with one extra. A REGISTRATION broadcast must store the id in the
 * "ucabconfig" preferences and start PushService. A NOTIFICATION_OPENED broadcast must open the
 * map screen.
 */
package com.belleto.youcab;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.service.PushService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static com.belleto.youcab.PayOrderTest.opened;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestBase {

    /** A broadcast as the JPush service sends it to the app. */
    private static void push(String action, String key, String value) {
        Application app = RuntimeEnvironment.getApplication();
        // The receiver is matched on both the action and the category, so the app package is added
        // as the category.
        app.sendBroadcast(new Intent(action).addCategory(app.getPackageName()).putExtra(key, value));
    }

    @Test
    public void theRegistrationIsStoredAndAnOpenedNotificationOpensTheMap() {
        Application app = RuntimeEnvironment.getApplication();
        push("cn.jpush.android.intent.REGISTRATION", "cn.jpush.android.REGISTRATION_ID", "reg-0001");
        // The id is read straight from the "ucabconfig" file under "registrationId"; null as the
        // default keeps the wait going until the value is written.
        waitFor(() -> "reg-0001".equals(app.getSharedPreferences("ucabconfig", Context.MODE_PRIVATE).getString("registrationId", null)));
        assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // appType "1" in the EXTRA JSON is the payload that must lead to the map.
        push("cn.jpush.android.intent.NOTIFICATION_OPENED", "cn.jpush.android.EXTRA", "{\"appType\":\"1\"}");
        Intent map = opened(MainActivity.class);
        // The map is started from a receiver rather than an activity, so the Intent has to carry
        // FLAG_ACTIVITY_NEW_TASK; the mask checks only that flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, map.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
