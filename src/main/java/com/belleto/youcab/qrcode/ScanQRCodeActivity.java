/*
 * Scans a car's QR code from the live camera preview and opens that car's control panel. The
 * surface callbacks own the camera: surfaceCreated opens it and starts the preview with this
 * activity as frame callback, and surfaceDestroyed releases it. Every frame goes through
 * decodeFrame to the shared decode step, which turns the text into a car id. On the first valid id
 * that step releases the camera, starts ControlPanelActivity and finishes, and carFound makes all
 * later calls return at once. decodeBitmap feeds a still picture through the same step.
 */
package com.belleto.youcab.qrcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.belleto.youcab.ControlPanelActivity;
import com.belleto.youcab.Logger;
import com.belleto.youcab.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Reads a car's QR code from the camera preview and opens ControlPanelActivity for that car in
 * scan mode (extras "isScan" and "carId"). The code holds the car id, alone or as the "carId"
 * query parameter of a URL. MainActivity starts this screen once the camera permission is granted.
 */
public class ScanQRCodeActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = "ScanQRCodeActivity";

    /**
     * The value parseCarId returns for text that is not a number; decode treats it, like zero or
     * any negative id, as no car.
     */
    private static final int INVALID_CAR_ID = -1;

    /**
     * One reader serves every frame; decode resets it after each attempt.
     */
    private final QRCodeReader reader = new QRCodeReader();
    private Camera camera;
    private TextView scanHint;
    /** Set once a car's code is read, so later frames open nothing more. */
    private boolean carFound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qrcode);
        ((TextView) findViewById(R.id.action_title)).setText(R.string.scan_qrcode_title);
        findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        scanHint = (TextView) findViewById(R.id.scan_hint);
        ((SurfaceView) findViewById(R.id.scan_preview)).getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open() with no argument opens the first back-facing camera and returns null
            // when the device has none, hence the check below.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no back-facing camera");
            }
            // Rotates only the on-screen preview by 90 degrees; the frame bytes handed to
            // onPreviewFrame are not rotated.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            // Opening or setting up the camera throws when it is busy or fails; the partly set up
            // camera is released and the hint shows the error, so the screen stays open without a
            // preview.
            Logger.logError(TAG, "camera not available: " + e);
            releaseCamera();
            scanHint.setText(R.string.scan_camera_error);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The preview keeps the camera's own size; frames are decoded whatever the view size.
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The frame bytes carry no size, so the preview size is read from the camera for each
        // frame.
        Camera.Size size = camera.getParameters().getPreviewSize();
        decodeFrame(data, size.width, size.height);
    }

    /**
     * Decodes one preview frame in NV21 (its first width*height bytes are the luminance). Returns
     * true when it held a car's code and the control panel was opened.
     */
    public boolean decodeFrame(byte[] nv21, int width, int height) {
        // The crop covers the whole frame, from 0,0 at full width and height, and false means the
        // image is not mirrored.
        return decode(new PlanarYUVLuminanceSource(nv21, width, height, 0, 0, width, height, false));
    }

    /** Same as decodeFrame, for a picture of the code. */
    public boolean decodeBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // getPixels fills one colour int per pixel, row by row with stride width, which is the
        // layout RGBLuminanceSource reads.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return decode(new RGBLuminanceSource(width, height, pixels));
    }

    private boolean decode(LuminanceSource source) {
        // Once a car is found, every later call, from a frame or from decodeBitmap, returns false
        // at once, so at most one control panel opens.
        if (carFound) {
            return false;
        }
        String text;
        try {
            text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            // No readable QR code in this frame; the next frame is tried.
            return false;
        } finally {
            // Runs whether decoding succeeded or threw, so no decoding state carries into the next
            // frame.
            reader.reset();
        }
        int carId = parseCarId(text);
        // Zero, negative and unparsable ids all show the invalid-code hint, and scanning goes on
        // with the next frame.
        if (carId <= 0) {
            scanHint.setText(R.string.scan_qrcode_invalid);
            return false;
        }
        // Set before the camera is released and the next screen starts, so no later call gets past
        // the guard.
        carFound = true;
        releaseCamera();
        Intent intent = new Intent(this, ControlPanelActivity.class);
        intent.putExtra("isScan", true);
        intent.putExtra("carId", carId);
        startActivity(intent);
        finish();
        return true;
    }

    /**
     * The car id is the whole text, or the "carId" query parameter when the text is a URL. Text
     * that holds no number gives -1.
     */
    static int parseCarId(String text) {
        String value = text.trim();
        // For example, a URL whose query is carId=42 gives 42, plain text " 17 " trims to "17" and
        // gives 17, and "abc" has no carId parameter, fails to parse and gives -1.
        Uri uri = Uri.parse(value);
        // isHierarchical is checked first because getQueryParameter throws on opaque URIs such as
        // "a:b".
        if (uri.isHierarchical() && uri.getQueryParameter("carId") != null) {
            value = uri.getQueryParameter("carId");
        }
        try {
            // A carId that is present but not a number, or beyond int range, also ends in -1.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return INVALID_CAR_ID;
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // Clearing the callback before stopPreview keeps further frames from reaching
            // onPreviewFrame; setting camera to null makes later calls from decode or
            // surfaceDestroyed do nothing.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
