/*
 * Checks the app's update notices. announce sets a notice on the server, openMap builds a
 * signed-out map and waits for its notice dialogs, and shown counts every dialog with a given
 * message that has ever been shown. Because that count accumulates across maps built within one
 * test, expected values are totals, not per-map counts. A forced notice must ignore Back and open
 * the download link; an optional notice appears once per notice id.
 */
package com.belleto.youcab;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateNoticeTest extends AppTestBase {

    /** How many notice dialogs with this prompt the app has shown. */
    private static long shown(String prompt) {
        // Dialogs without a message_text view are filtered out before the cast, and dismissed
        // dialogs still count, because getShownDialogs keeps every dialog ever shown.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.message_text) != null
                && prompt.equals(((TextView) d.findViewById(R.id.message_text)).getText().toString())).count();
    }

    /** Opens the map (signed out) and waits until its start-up queries have answered. */
    private static MainActivity openMap(String prompt, long expected) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.returnAreaOverlay != null && shown(prompt) >= expected);
        try {
            // The pause and the extra waitFor give late answers time to show a second dialog. That
            // way the exact count below catches a duplicate, not just the first notice.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        waitFor(() -> true);
        assertEquals(expected, shown(prompt));
        return main;
    }

    @Test
    public void aForcedNoticeCannotBeDismissedAndOpensTheDownload() {
        String apk = server.url() + "/youcab-2.apk";
        // Notice 7 is forced; its apk link lives on the same server.
        server.announce(7, 0, "Version 2 is required", apk);
        MainActivity main = openMap("Version 2 is required", 1);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(notice).isCancelable());
        // Back is sent to the dialog directly; a non-cancelable dialog must stay showing.
        notice.onBackPressed();
        assertTrue(notice.isShowing());

        notice.findViewById(R.id.btn_ok).performClick();
        Intent download = shadowOf(main).getNextStartedActivity();
        // Action and data are joined into one string, so a single assert reports both.
        assertEquals(Intent.ACTION_VIEW + " " + apk, download.getAction() + " " + download.getData());
        assertFalse(notice.isShowing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void anOptionalNoticeShowsOncePerNoticeId() {
        server.announce(8, 1, "Version 2 is out", server.url() + "/youcab-2.apk");
        openMap("Version 2 is out", 1);
        Dialog notice = ShadowDialog.getLatestDialog();
        notice.findViewById(R.id.btn_cancel).performClick();
        assertFalse(notice.isShowing());

        // Reopening with the same notice id must leave the total at 1, so it was not shown again.
        // Notice 9 has a new prompt, so its own count goes from 0 to 1.
        openMap("Version 2 is out", 1);
        server.announce(9, 1, "Version 3 is out", server.url() + "/youcab-3.apk");
        openMap("Version 3 is out", 1);
    }
}
