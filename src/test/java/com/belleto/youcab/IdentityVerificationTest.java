/*
 * Drives the identity verification screen through four photo slots. Each slot is filled by camera
 * or gallery, cropped in CropActivity and uploaded; the upload is complete once the slot's text
 * reads the upload success string. The first test checks that submit turns on only when all four
 * slots are filled. It also checks that each uploaded file matches its cropped file byte for byte,
 * and that the server record keeps the four addresses under fixed keys. The second test rejects a
 * prior submission and checks that the screen reopens with submit off until one slot is replaced.
 * MediaProvider captures the file path the camera start registers, which addPhoto needs before it
 * writes the picture.
 */
package com.belleto.youcab;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import com.belleto.youcab.user.AuthenticationActivity;
import com.belleto.youcab.user.BeenSubmittedActivity;
import com.belleto.youcab.user.CropActivity;
import com.belleto.youcab.user.PersonalCenterActivity;
import com.belleto.youcab.user.UserManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IdentityVerificationTest extends AppTestBase {

    /** The device's media provider, as far as a camera start with a file output asks it: it registers the file. */
    public static class MediaProvider extends ContentProvider {
        /**
         * The arg of the latest call, which addPhoto reads as the path to write the captured
         * picture to; addPhoto resets it to null before each photo.
         */
        static String scanned;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            scanned = arg;
            Bundle out = new Bundle();
            // Always answers with the same content address under EXTRA_STREAM, whatever file was
            // named.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        /**
         * Only call is used here; the other operations answer empty or zero.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A signed-in user on a device with a storage card, its media provider, and camera and storage allowed. */
    private static void signedInWithCamera(String phone) {
        MapTest.signedInAt(phone, 39.9087, 116.3975);
        // Registered under the media store authority so the camera start reaches this provider's
        // call.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Writes an 800 by 600 RGB PNG; its parent folders are made first because the camera path may
     * name folders that do not yet exist.
     */
    private static void writePicture(File file) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", file);
    }

    /** Takes (camera) or chooses (gallery) a picture for a slot, crops it and lets the upload finish. */
    private static void addPhoto(AuthenticationActivity auth, int slot, int text, boolean camera) throws Exception {
        // Cleared so a camera start that never reaches the provider leaves null behind rather than
        // the previous slot's path.
        MediaProvider.scanned = null;
        auth.findViewById(slot).performClick();
        // The slot click opens a chooser dialog; the latest dialog is that chooser.
        ShadowDialog.getLatestDialog().findViewById(camera ? R.id.btn_take_photo : R.id.btn_pick_photo).performClick();
        IntentForResult asked = shadowOf(auth).getNextStartedActivityForResult();
        Intent picked = null;
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
            // The app learns of the picture only through its own output path, so the picture is
            // written where the provider was told it would be.
            writePicture(new File(MediaProvider.scanned));
        } else {
            assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
            // Named by slot id so each slot picks its own file from the cache folder.
            File chosen = new File(auth.getCacheDir(), "gallery" + slot + ".png");
            writePicture(chosen);
            picked = new Intent().setData(Uri.fromFile(chosen));
        }
        // A camera result carries no data because the picture is already at the output path; a
        // gallery result carries the chosen file's address.
        shadowOf(auth).receiveResult(asked.intent, Activity.RESULT_OK, picked);

        IntentForResult crop = shadowOf(auth).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop screen is built from the app's own request intent, and its result code and
        // intent are fed back to the verification screen.
        CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        cropper.findViewById(R.id.crop_confirm).performClick();
        assertTrue(cropper.isFinishing());
        shadowOf(auth).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // The upload runs off the main thread, so this waits until the slot's text changes to the
        // success string.
        waitFor(() -> auth.getString(R.string.upload_success).equals(((TextView) auth.findViewById(text)).getText().toString()));
    }

    /**
     * Downloads the whole body at a URL, so an uploaded image can be compared with its local file.
     */
    private static byte[] read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void fourPhotosTakenOrChosenAreCroppedUploadedAndSubmittedForReview() throws Exception {
        signedInWithCamera("13900000021");
        AuthenticationActivity auth = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        // Lets the screen's start-up work settle before the first slot is clicked.
        waitFor(() -> true);

        // Camera and gallery alternate so both paths through addPhoto are covered.
        addPhoto(auth, R.id.positive_camera, R.id.positive_text, true);
        addPhoto(auth, R.id.back_camera, R.id.back_text, false);
        addPhoto(auth, R.id.idCard_positive_camera, R.id.idCard_positive_text, true);
        // Three of the four slots are filled, so submit must still be off.
        assertFalse(auth.findViewById(R.id.authentication_submit).isEnabled());
        addPhoto(auth, R.id.hand_camera, R.id.hand_text, false);
        assertTrue(auth.findViewById(R.id.authentication_submit).isEnabled());

        auth.findViewById(R.id.authentication_submit).performClick();
        waitFor(auth::isFinishing);
        assertEquals(BeenSubmittedActivity.class.getName(), shadowOf(auth).getNextStartedActivity().getComponent().getClassName());
        // The uploaded addresses stored in preferences, in slot order: positive, back, ID card,
        // hand.
        String[] uploaded = {AppPrefs.getInstance().getFirstCloudImg(), AppPrefs.getInstance().getSecondCloudImg(),
                AppPrefs.getInstance().getThirdCloudImg(), AppPrefs.getInstance().getFourthCloudImg()};
        // The crop files the app leaves under .takeImage on external storage, in the same slot
        // order.
        String[] cropped = {"crop_positive_take_photo.PNG", "crop_back_take_photo.PNG", "crop_idcard_take_photo.PNG", "crop_hand_take_photo.PNG"};
        for (int i = 0; i < 4; i++) {
            File crop = new File(Environment.getExternalStorageDirectory(), ".takeImage/" + cropped[i]);
            // Byte equality shows the upload sent the cropped file unchanged.
            assertArrayEquals(Files.readAllBytes(crop.toPath()), read(uploaded[i]));
        }
        String record = OrderPollingTest.post("/getMyCheckRecord", "{}");
        String[] keys = {"mainDrivingLicense", "viceDrivingLicense", "mainIdCardLicense", "groupDrivingLicense"};
        for (int i = 0; i < 4; i++) {
            // The server record must keep each uploaded address under its key, keys and addresses
            // paired by index.
            assertTrue(record, record.contains("\"" + keys[i] + "\":\"" + uploaded[i] + "\""));
        }
        UserManager.getInstance().updateUserInfo();
        // Refreshing the user info must bring in the status the submission leaves, which is 2.
        waitFor(() -> AppPrefs.getInstance().getUserStatus() == 2);
    }

    @Test
    public void aRejectedUserMustReplaceAPhotoBeforeSubmittingAgain() throws Exception {
        signedInWithCamera("13900000022");
        // A submission for this user is made directly on the server, photos numbered 0 to 3, and
        // is then refused.
        String photo = server.url() + "/photo/";
        OrderPollingTest.post("/submitCheck", "{\"mainDrivingLicense\":\"" + photo + "0\",\"viceDrivingLicense\":\"" + photo
                + "1\",\"mainIdCardLicense\":\"" + photo + "2\",\"groupDrivingLicense\":\"" + photo + "3\"}");
        server.approve("13900000022", false);

        PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        // Opening the personal centre loads the status the refusal leaves, which is 4; the idle
        // lets the view show it before it is clicked.
        waitFor(() -> AppPrefs.getInstance().getUserStatus() == 4);
        shadowOf(center.getMainLooper()).idle();
        center.findViewById(R.id.user_state_view).performClick();
        Intent verify = shadowOf(center).getNextStartedActivity();
        AuthenticationActivity auth = Robolectric.buildActivity(AuthenticationActivity.class, verify).setup().get();
        // The screen reloads the earlier submission into preferences; slot four's stored address
        // confirms that it has.
        waitFor(() -> (photo + "3").equals(AppPrefs.getInstance().getFourthCloudImg()));
        shadowOf(auth.getMainLooper()).idle();
        // Reloaded photos alone do not turn submit on; one slot has to be replaced first.
        assertFalse(auth.findViewById(R.id.authentication_submit).isEnabled());

        addPhoto(auth, R.id.hand_camera, R.id.hand_text, true);
        assertTrue(auth.findViewById(R.id.authentication_submit).isEnabled());
        auth.findViewById(R.id.authentication_submit).performClick();
        waitFor(auth::isFinishing);
        assertEquals(BeenSubmittedActivity.class.getName(), shadowOf(auth).getNextStartedActivity().getComponent().getClassName());
        // The hand slot's key now holds photo + "0", not the photo + "3" first submitted, so the
        // replacement reached the record.
        assertTrue(OrderPollingTest.post("/getMyCheckRecord", "{}").contains("\"groupDrivingLicense\":\"" + photo + "0\""));
    }
}
