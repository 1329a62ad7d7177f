/*
 * Checks the map screen's buttons for a signed-in user. The buttons covered are user centre, scan
 * with its camera permission path, and the open car panel's send-car-home call with its call
 * permission. Also covered are bottom_location and get_location, which centre on the latest fix,
 * and back. While the card panel is open, scan is hidden and the user centre and back buttons
 * close the panel instead of leaving. Signed out, the user centre opens login.
 */
package com.belleto.youcab;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.belleto.youcab.qrcode.ScanQRCodeActivity;
import com.belleto.youcab.user.LoginActivity;
import com.belleto.youcab.user.PersonalCenterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MapButtonsTest extends AppTestBase {

    /** Opens the card panel and waits for the walking route to the first car. */
    private static View openCards(MainActivity main) {
        main.findViewById(R.id.get_car).performClick();
        View panel = main.findViewById(R.id.bottom_car_detail);
        ViewPager cards = panel.findViewById(R.id.view_pager);
        // The first card's distance is filled only once its walking route is known, so a non-empty
        // distance marks the panel as ready.
        waitFor(() -> cards.getChildCount() > 0 && ((android.widget.TextView) cards.getChildAt(0).findViewById(R.id.car_distance)).getText().length() > 0);
        assertEquals(View.VISIBLE, panel.getVisibility());
        return panel;
    }

    @Test
    public void userCentrePackUpScanSendCarHomeLocationAndBackButtons() {
        MapTest.signedInAt("13800000001", 39.9087, 116.3975);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AMap map = ((MapView) main.findViewById(R.id.map)).getMap();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The first fix has arrived once the loading dialog is closed and mCurrentLatLng is set;
        // here keeps that position for the camera checks below.
        waitFor(() -> !loading.isShowing() && MainActivity.mCurrentLatLng != null);
        LatLng here = MainActivity.mCurrentLatLng;

        main.findViewById(R.id.user_center).performClick();
        assertEquals(PersonalCenterActivity.class.getName(), next(main));

        main.findViewById(R.id.scan).performClick();
        // Without camera permission, scan asks for it before opening anything.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS + " null", next(main));
        // A denial shows a dialog that explains why the camera is needed; a grant opens the
        // scanner.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.open_camera_permission_message), text(ShadowDialog.getLatestDialog(), android.R.id.message));
        ShadowDialog.getLatestDialog().dismiss();
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(ScanQRCodeActivity.class.getName(), next(main));
        // Once camera permission is held, scan opens the scanner directly without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.scan).performClick();
        assertEquals(ScanQRCodeActivity.class.getName(), next(main));

        View panel = openCards(main);
        assertEquals(View.GONE, main.findViewById(R.id.scan).getVisibility());
        // With the panel open, the user centre button only closes the panel: no activity starts
        // and scan shows again.
        main.findViewById(R.id.user_center).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, panel.getVisibility());
        assertNull(next(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.scan).getVisibility());

        openCards(main);
        // Send car home first asks for confirmation; the positive button leads to the call.
        panel.findViewById(R.id.send_car_home).performClick();
        AlertDialog call = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.main_send_car_home_dialog_message), text(call, android.R.id.message));
        call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The call needs the CALL_PHONE permission, asked for first; once granted, the call follows.
        asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_CALL + " tel:400-000-0000", next(main));

        // The walking route to the car moves the camera off the user.
        waitFor(() -> !here.equals(map.getCameraPosition().target));
        // bottom_location moves the camera back onto the user's position.
        main.findViewById(R.id.bottom_location).performClick();
        assertEquals(here, map.getCameraPosition().target);

        // A card swiped to as the panel closes: its walking route, found after, is dropped.
        main.onBackPressed();
        ((ViewPager) panel.findViewById(R.id.view_pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, panel.getVisibility());

        // The camera is moved off the user so that get_location has something to undo.
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(39.95, 116.45)));
        main.findViewById(R.id.get_location).performClick();
        assertEquals(here, map.getCameraPosition().target);

        // The user walks on; the button follows the latest fix.
        MapTest.at(39.9100, 116.4000);
        // Two seconds of looper time let the app pick up the new fix, and get_location then
        // centres on it rather than on here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        main.findViewById(R.id.get_location).performClick();
        assertEquals(new LatLng(39.9100, 116.4000), map.getCameraPosition().target);
    }

    @Test
    public void signedOutTheUserCentreOpensLogin() {
        // Nobody is signed in here, so the user centre falls through to login.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.user_center).performClick();
        assertEquals(LoginActivity.class.getName(), next(main));
    }
}
