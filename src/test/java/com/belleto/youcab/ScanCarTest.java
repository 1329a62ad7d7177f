/*
 * Drives the scan-to-unlock flow: pictureOf renders text as a QR bitmap for the scanner to decode,
 * openScanner clicks the map's scan button until a ScanQRCodeActivity start is captured and builds
 * that activity, and panelOpenedBy builds the ControlPanelActivity that a successful decode
 * starts. useScannedCar presses the panel's use-car button and accepts its confirmation dialog.
 * Each test first signs an account in and grants the camera permission, and only then builds the
 * map. The shared server field decides which cars exist and which accounts are refused.
 */
package com.belleto.youcab;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.belleto.youcab.qrcode.ScanQRCodeActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScanCarTest extends AppTestBase {

    /** A picture of a QR code holding the text, as the camera would see it. */
    private static Bitmap pictureOf(String text) throws WriterException {
        // QRCodeWriter scales the code to the requested 240 by 240, so the matrix maps one to one
        // onto the bitmap's pixels in the loops below; a set module is painted black and every
        // other pixel white.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap picture = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                picture.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return picture;
    }

    /** Opens the scanner from the map's scan button, with the camera permission granted. */
    private static ScanQRCodeActivity openScanner(MainActivity map) {
        // This is a one-slot array because the lambda can only write through an effectively final
        // reference; it carries the captured intent out of waitFor.
        Intent[] next = new Intent[1];
        waitFor(() -> {
            // The click is repeated each time the condition is checked until a start is recorded;
            // getNextStartedActivity removes the intent it returns, so the first non-null one is
            // kept in the slot.
            map.findViewById(R.id.scan).performClick();
            return (next[0] = shadowOf(map).getNextStartedActivity()) != null;
        });
        assertEquals(ScanQRCodeActivity.class.getName(), next[0].getComponent().getClassName());
        // setup() takes the scanner through create, start and resume with the captured intent, so
        // it gets the same extras the map sent.
        return Robolectric.buildActivity(ScanQRCodeActivity.class, next[0]).setup().get();
    }

    /** Builds the control panel the scanner opened. */
    private static ControlPanelActivity panelOpenedBy(ScanQRCodeActivity scanner) {
        Intent next = shadowOf(scanner).getNextStartedActivity();
        // A successful decode both finishes the scanner and starts the panel; the isScan check
        // fails when the extra is missing, because the default passed is false.
        assertTrue(scanner.isFinishing());
        assertTrue(next.getBooleanExtra("isScan", false));
        return Robolectric.buildActivity(ControlPanelActivity.class, next).setup().get();
    }

    @Test
    public void aFreeCarsCodeUnlocksItAndOtherCodesAndUnknownCarsAreRefused() throws Exception {
        // The test runs in three steps. A URL that is not a car is refused with a hint and starts
        // nothing. "99" still opens a panel, which reports the car as not found. A URL with
        // carId=3 shows that car's plate and prices and unlocks it.
        MapTest.signedInAt("13800000001", 39.9087, 116.3975);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity map = Robolectric.buildActivity(MainActivity.class).setup().get();

        ScanQRCodeActivity scanner = openScanner(map);
        // decodeBitmap returns false here, and the scanner stays open showing the hint instead of
        // starting a panel.
        assertFalse(scanner.decodeBitmap(pictureOf("https://example.com/not-a-car")));
        assertEquals("This is not a car code.", ((TextView) scanner.findViewById(R.id.scan_hint)).getText().toString());
        assertNull(shadowOf(scanner).getNextStartedActivity());

        // A bare number is accepted as a car id, even when no car has it.
        assertTrue(scanner.decodeBitmap(pictureOf("99")));
        ControlPanelActivity unknown = panelOpenedBy(scanner);
        waitFor(() -> screen(unknown).contains("user_state_hint: This car was not found.\n"));

        // The previous scanner has finished, so a fresh one is opened from the map.
        scanner = openScanner(map);
        // Here the car id comes from the carId query parameter of a URL.
        assertTrue(scanner.decodeBitmap(pictureOf("https://youcab.example/car?carId=3")));
        ControlPanelActivity panel = panelOpenedBy(scanner);
        // The test treats the use-car button's line appearing in the screen text as the point
        // where the car's details have loaded, so the plate and price lines are checked only after
        // it.
        waitFor(() -> screen(panel).contains("scan_use_car_btn: "));
        String shown = screen(panel);
        assertTrue(shown, shown.contains("plate_number: A-E1003\n"));
        assertTrue(shown, shown.contains("scan_unit_price: ¥0.9/km + ¥0.4/min\n"));

        useScannedCar(panel);
        ControlPanelTest.unlocked();
        waitFor(() -> screen(panel).contains("estimated_price: Estimated cost ¥0.4\n"));
    }

    /** Clicks the scan view's use-car button, accepts the charging prompt and lets the server answer. */
    private static void useScannedCar(ControlPanelActivity panel) {
        waitFor(() -> screen(panel).contains("scan_use_car_btn: "));
        // The click must show the AlertDialog straight away, since its positive button is pressed
        // on the next line without waiting.
        panel.findViewById(R.id.scan_use_car_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aScanUnlockRefusedForTheAccountSaysWhy() throws Exception {
        // The account signed in here is the one under manual review, so using car 3 finishes the
        // panel and starts ManualAuditActivity.
        MapTest.signedInAt("13800000003", 39.9087, 116.3975);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity map = Robolectric.buildActivity(MainActivity.class).setup().get();
        ScanQRCodeActivity scanner = openScanner(map);
        assertTrue(scanner.decodeBitmap(pictureOf("3")));
        // The same scan intent is reused for every panel below, so only the signed-in account
        // differs between the cases.
        Intent scan = shadowOf(scanner).getNextStartedActivity();

        // Under manual review ("1055"): the manual audit screen opens.
        ControlPanelActivity panel = Robolectric.buildActivity(ControlPanelActivity.class, scan).setup().get();
        useScannedCar(panel);
        waitFor(panel::isFinishing);
        assertEquals(ManualAuditActivity.class.getName(), shadowOf(panel).getNextStartedActivity().getComponent().getClassName());

        // Blacklisted ("1060") and with a fine to pay first ("1052"): a dialog says so.
        String[][] refusals = {{"13800000004", "Your account has been blocked. Please call customer service."},
                {"13800000005", "You have an unhandled traffic offence."}};
        for (String[] refusal : refusals) {
            // Replacing the stored token and phone number switches to another account without
            // rebuilding the map; the panel built next runs as that account.
            AppPrefs.getInstance().setToken(server.signIn(refusal[0]));
            AppPrefs.getInstance().setPhoneNumber(refusal[0]);
            ControlPanelActivity refused = Robolectric.buildActivity(ControlPanelActivity.class, scan).setup().get();
            useScannedCar(refused);
            // The refusal arrives as a dialog, and its message must equal the expected sentence
            // exactly.
            waitFor(() -> text(ShadowDialog.getLatestDialog(), android.R.id.message).equals(refusal[1]));
        }
    }
}
