/*
 * Logs in through LoginActivity by phone and SMS code, sending the code and login requests to the
 * test server. The unregistrable number is refused with a tip and gets no code. A wrong code
 * leaves token and phone empty, starts nothing and keeps the resend countdown running. A new
 * user's login opens AuthenticationActivity; an already verified user's opens MainActivity. logIn
 * performs the shared steps; its code comes from server.lastCode.
 */
package com.belleto.youcab;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.belleto.youcab.user.AuthenticationActivity;
import com.belleto.youcab.user.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    /** Types the phone, asks for a code, types the code sent (or another) and logs in. */
    private static LoginActivity logIn(String phone, boolean wrongCode) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone_number)).setText(phone);
        login.findViewById(R.id.get_verification_code).performClick();
        // The code is sent off the main thread; the server recording it for this phone is the sign
        // that it was sent.
        waitFor(() -> server.lastCode(phone) != null);
        // Once a code is sent, the get-code button stays off while its countdown runs.
        assertTrue(!login.findViewById(R.id.get_verification_code).isEnabled());
        String code = server.lastCode(phone);
        ((EditText) login.findViewById(R.id.verification_code)).setText(!wrongCode ? code : code.equals("0000") ? "1111" : "0000");
        login.findViewById(R.id.login).performClick();
        // Advances the main looper one second so work posted after the login click gets to run
        // before the caller checks.
        shadowOf(login.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return login;
    }

    @Test
    public void smsCodeLogsInNewUsersToVerificationAndVerifiedOnesToTheMapAndAWrongCodeOrUnregistrableNumberStoresNothing() {
        LoginActivity unregistrable = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) unregistrable.findViewById(R.id.phone_number)).setText("13800000009");
        unregistrable.findViewById(R.id.get_verification_code).performClick();
        tipShows(unregistrable.findViewById(R.id.toast), unregistrable.getString(R.string.registered_error_text));
        // No code was issued and no token stored, so the refusal happened before any login.
        assertNull(server.lastCode("13800000009"));
        assertEquals("", AppPrefs.getInstance().getToken());

        LoginActivity refused = logIn("13900000001", true);
        tipShows(refused.findViewById(R.id.toast), refused.getString(R.string.verification_error_text));
        assertEquals("", AppPrefs.getInstance().getToken());
        assertEquals("", AppPrefs.getInstance().getPhoneNumber());
        assertNull(shadowOf(refused).getNextStartedActivity());
        // After a wrong code the login button is on again, so the user can retry.
        assertTrue(refused.findViewById(R.id.login).isEnabled());
        Button getCode = refused.findViewById(R.id.get_verification_code);
        // The countdown text still starts with "Resend in 5", so some fifty seconds remain after
        // the second already idled in logIn.
        assertTrue(getCode.getText().toString(), !getCode.isEnabled() && getCode.getText().toString().startsWith("Resend in 5"));
        // Another 56 seconds runs the countdown out, which turns the button back on and restores
        // its label.
        shadowOf(refused.getMainLooper()).idleFor(Duration.ofSeconds(56));
        assertTrue(getCode.isEnabled());
        assertEquals("Get code", getCode.getText().toString());

        LoginActivity newUser = logIn("13900000002", false);
        waitFor(newUser::isFinishing);
        assertEquals(AuthenticationActivity.class.getName(), shadowOf(newUser).getNextStartedActivity().getComponent().getClassName());
        assertEquals("13900000002", AppPrefs.getInstance().getPhoneNumber());
        // A successful login stores the token; it must be 32 characters long.
        assertEquals(32, AppPrefs.getInstance().getToken().length());

        LoginActivity verified = logIn("13800000001", false);
        waitFor(verified::isFinishing);
        Intent map = shadowOf(verified).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("13800000001", AppPrefs.getInstance().getPhoneNumber());
    }
}
