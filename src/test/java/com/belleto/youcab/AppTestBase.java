/*
 * Makes every test act like a fresh app start. @Before stops the previous local server, starts a
 * new one and gives the app its address through system properties. It also clears singletons and
 * static fields by reflection. @After stops the test's live activities and halts the two repeating
 * jobs. waitFor is how tests let time pass: it runs the main looper in a loop, so callbacks from
 * server replies run on the test thread. The other helpers turn what a screen, dialog or started
 * intent shows into strings for assertions.
 */
package com.belleto.youcab;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.belleto.youcab.callback.CarControlManager;
import com.belleto.youcab.receiver.JPushReceiver;
import com.belleto.youcab.user.UserManager;
import com.belleto.youcab.util.CommonUtils;
import com.belleto.youcab.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the local server: the server, with its seed state, and the
 * app's process-wide singletons and static state start afresh for every test, as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Replaced, not reset, before each test, so no server state carries over between tests.
     */
    protected static LocalServer server;

    /**
     * Class names relative to com.belleto.youcab, each needing a static field named "instance"; a
     * missing field makes reset throw and the test fail during set-up.
     */
    private static final String[] SINGLETONS = {"AppPrefs", "user.UserManager", "callback.CarControlManager",
            "net.upload.PhotoUploader", "pay.query.PayQueryDispatcher", "pay.query.BalancePay",
            "pay.order.UnpayOrderManager", "pay.order.OrderPayInfoQuery", "pay.order.OrderPayManager",
            "pay.recharge.RechargePay", "pay.recharge.RechargeManager", "pay.alipay.AliPay", "pay.deposit.DepositManager",
            "pay.deposit.DepositPay", "forceupdate.ForceUpdateManager", "record.order.OrderRecordManager",
            "record.peccancy.PeccancyRecordManager"};

    /** Each test starts with the server's seed state. */
    @Before
    public void newProcess() throws Exception {
        if (server != null) {
            server.stop();
        }
        server = LocalServer.start();
        // Set after the start so the properties hold this test's server addresses: the full url
        // and the root url.
        System.setProperty("youcab.server.url", server.url());
        System.setProperty("solvavan.server.url", server.rootUrl());
        for (String name : SINGLETONS) {
            reset(Class.forName("com.belleto.youcab." + name), "instance", null);
        }
        // Removes activities from earlier tests, so endProcess only touches this test's screens.
        YoucabApplication.activities.clear();
        MainActivity.mCurrentLatLng = null;
        MainActivity.mUploadLatLng = null;
        MainActivity.isShowBottomCarInfo = false;
        NearParkingActivity.mSelectedParkingInfo = null;
        WXPayEntryActivity.orderType = -1;
        // JPushReceiver's and CommonUtils's private static fields are reached by reflection and
        // set back to null and false.
        reset(JPushReceiver.class, "jPushBundle", null);
        reset(CommonUtils.class, "loadingDialog", null);
        reset(CommonUtils.class, "tipAnimating", false);
    }

    private static void reset(Class<?> owner, String name, Object value) throws Exception {
        // getDeclaredField sees only fields the class itself declares, setAccessible allows
        // private ones, and the null receiver works because the fields are static.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The test's screens stop, as when the process ends, and with them their timers and polls. */
    @After
    public void endProcess() {
        // Iterates over a copy, so the lifecycle calls may change the shared list without breaking
        // the loop.
        for (Activity activity : new ArrayList<>(YoucabApplication.activities)) {
            Stage stage = ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity);
            // Keeps the lifecycle order, pause before stop; created and already stopped activities
            // are left alone, and none are destroyed.
            if (stage == Stage.RESUMED) {
                InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
            }
            if (stage == Stage.RESUMED || stage == Stage.PAUSED || stage == Stage.STARTED) {
                InstrumentationRegistry.getInstrumentation().callActivityOnStop(activity);
            }
        }
        // Stopped directly because these two jobs belong to singletons rather than to a screen.
        CarControlManager.getInstance().stopCostPolling();
        UserManager.getInstance().stopUpdateTimer();
    }

    /** Runs the main looper, while the local server answers, until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs everything due on the main looper, including callbacks that server replies
            // queued from other threads, and then tests the condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                // The short sleep gives the server's threads time to answer between looper runs.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the floating tip to show the text, then lets it slide away (about 3 s) so the next tip shows. */
    public static void tipShows(TextView tip, String text) {
        waitFor(() -> text.equals(tip.getText().toString()) && tip.getVisibility() == View.VISIBLE);
        // Moves the looper's clock 4 s ahead, longer than the slide-away of about 3 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    /** The text of a view in the dialog, or "" while the dialog does not hold it. */
    public static String text(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        // findViewById gives null when the dialog's layout lacks the id, so this returns ""
        // instead of throwing.
        return view == null ? "" : view.getText().toString();
    }

    /** The next screen the activity started (its class name, or the action and data of an intent without one), or null. */
    public static String next(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, so successive calls go through
        // started screens in order; an implicit intent gives its action, a space and its data.
        return next == null ? null : next.getComponent() != null ? next.getComponent().getClassName() : next.getAction() + " " + next.getData();
    }

    /** The texts of the visible text views of the activity, one a line, with their view ids. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        describe(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        // A view that is invisible or gone is skipped together with its whole subtree; the walk is
        // depth-first, so lines follow the layout's order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Views without an id are printed bare; others are prefixed with the id's entry name,
            // such as "record_title: ".
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + ": ";
            out.append(id).append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
