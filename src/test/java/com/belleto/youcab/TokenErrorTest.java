/*
 * Checks that a token the server rejects sends the user back to sign in. The map is built with an
 * unknown token, and the test waits until TokenErrorActivity has been started. It then builds that
 * activity, checks its dialog and presses OK. Finally it drains every start the application
 * recorded and looks for LoginActivity among them.
 */
package com.belleto.youcab;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.belleto.youcab.user.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TokenErrorTest extends AppTestBase {

    @Test
    public void aRejectedTokenOpensTokenErrorWhoseButtonOpensLogin() {
        AppPrefs.getInstance().setToken("expired-token");
        AppPrefs.getInstance().setPhoneNumber("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent[] opened = new Intent[1];
        // Each poll consumes one recorded start, so starts before TokenErrorActivity are skipped
        // and lost. Intents with no component are passed over without a null dereference.
        waitFor(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && opened[0].getComponent() != null
                && opened[0].getComponent().getClassName().equals(TokenErrorActivity.class.getName()));

        TokenErrorActivity tokenError = Robolectric.buildActivity(TokenErrorActivity.class, opened[0]).setup().get();
        // The dialog is the framework AlertDialog, so its message is read through the shadow.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(tokenError.getString(R.string.token_error_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(tokenError::isFinishing);

        List<String> started = started();
        assertTrue(started.toString(), started.contains(LoginActivity.class.getName()));
        assertTrue(main.isFinishing());
    }

    private static List<String> started() {
        List<String> names = new ArrayList<>();
        // The queue is read until empty, so one call consumes every recorded start; implicit
        // intents are listed by their toString.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            names.add(next.getComponent() == null ? next.toString() : next.getComponent().getClassName());
        }
        return names;
    }
}
