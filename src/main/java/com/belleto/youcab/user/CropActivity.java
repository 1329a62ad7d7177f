/*
 * Crops without any user gestures. onCreate reads the source, destination, ratio and limits from
 * the UCrop extras and calls crop once, before the preview shows. crop decodes in two passes
 * through decode and returns a finished bitmap. That bitmap stays in a field until the confirm
 * click, when save writes it. Because the cancelled result is set before any work, only a
 * successful save changes what the caller receives.
 */
package com.belleto.youcab.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belleto.youcab.BaseActivity;
import com.belleto.youcab.Logger;
import com.belleto.youcab.R;
import com.belleto.youcab.util.CommonUtils;
import com.kevin.crop.UCrop;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crop screen started through the crop builder (com.kevin.crop.UCrop). It cuts the largest centred
 * rectangle of the requested aspect ratio out of the source image, scales it down to the maximum
 * size, shows it, and on confirm writes it to the destination Uri and returns RESULT_OK with that
 * Uri. Back or a source that cannot be read returns RESULT_CANCELED.
 */
public class CropActivity extends BaseActivity {

    /**
     * Read once in onCreate and later returned in two ways: as the result intent's data and as its
     * EXTRA_OUTPUT_URI extra.
     */
    private Uri destinationUri;
    /**
     * Made before the preview appears and kept for the confirm click; a failed save leaves it in
     * place so confirm can be tried again.
     */
    private Bitmap cropped;
    private TextView toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        ImageView actionBack = (ImageView) findViewById(R.id.action_back);
        TextView actionTitle = (TextView) findViewById(R.id.action_title);
        actionTitle.setText(R.string.crop_title);
        toast = (TextView) findViewById(R.id.toast);
        ImageView preview = (ImageView) findViewById(R.id.crop_preview);
        Button confirm = (Button) findViewById(R.id.crop_confirm);

        Intent intent = getIntent();
        Uri sourceUri = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        destinationUri = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // Missing extras default to 0, which crop treats as no ratio or no size limit.
        float ratioX = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0);
        float ratioY = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
        int maxWidth = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0);
        int maxHeight = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0);

        // Set before anything can fail, so an early finish or the back icon reports cancellation
        // without further code.
        setResult(RESULT_CANCELED);
        cropped = crop(sourceUri, ratioX, ratioY, maxWidth, maxHeight);
        // Either failure ends the screen at once with a toast; no click listeners are installed on
        // this path.
        if (cropped == null || destinationUri == null) {
            CommonUtils.showToast(this, getString(R.string.crop_failed));
            finish();
            return;
        }
        preview.setImageBitmap(cropped);

        actionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (save(cropped, destinationUri)) {
                    Intent data = new Intent();
                    data.setData(destinationUri);
                    data.putExtra(UCrop.EXTRA_OUTPUT_URI, destinationUri);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    // The screen stays open after a failed save, so the user can tap confirm
                    // again.
                    CommonUtils.showFloatingTip(toast, getString(R.string.crop_failed));
                }
            }
        });
    }

    /**
     * A ratio or limit of 0 or less means none. The source is decoded with a power-of-two sample
     * size that keeps it at least twice the limits, so large photos do not exhaust memory.
     */
    private Bitmap crop(Uri source, float ratioX, float ratioY, int maxWidth, int maxHeight) {
        if (source == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image size and allocates no pixels.
            options.inJustDecodeBounds = true;
            decode(source, options);
            // A source that cannot be decoded reports no size and stops here with null.
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            int sample = 1;
            if (maxWidth > 0 && maxHeight > 0) {
                // The sample doubles only while the next halving still leaves both sides at least
                // twice the limits. For a 4000x3000 source with limits 800x600: 2000x1500 passes,
                // so sample becomes 2; 1000x750 fails, so decoding gives about 2000x1500.
                while (options.outWidth / (sample * 2) >= maxWidth * 2 && options.outHeight / (sample * 2) >= maxHeight * 2) {
                    sample *= 2;
                }
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            Bitmap bitmap = decode(source, options);
            if (bitmap == null) {
                return null;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (ratioX > 0 && ratioY > 0) {
                // Full width if the image is taller than the ratio, else full height.
                if (width * ratioY <= height * ratioX) {
                    // For 2000x1500 with ratio 16:9, 2000*9 = 18000 is not more than 1500*16 =
                    // 24000, so width is kept and height becomes round(2000*9/16) = 1125; Math.max
                    // keeps a side from rounding to 0.
                    height = Math.max(1, Math.round(width * ratioY / ratioX));
                } else {
                    width = Math.max(1, Math.round(height * ratioX / ratioY));
                }
            }
            // Integer halves of the leftover centre the rectangle, e.g. (1500 - 1125) / 2 = 187
            // rows skipped at the top; an odd leftover puts the extra pixel at the bottom or
            // right.
            Bitmap result = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
                    (bitmap.getHeight() - height) / 2, width, height);
            // Scales down only; an image already within both limits is never enlarged.
            if (maxWidth > 0 && maxHeight > 0 && (width > maxWidth || height > maxHeight)) {
                // The smaller factor keeps both sides within the limits while keeping the shape:
                // 2000x1125 with 800x600 gives min(0.4, 0.533) = 0.4, so 800x450.
                float scale = Math.min(maxWidth / (float) width, maxHeight / (float) height);
                result = Bitmap.createScaledBitmap(result, Math.max(1, Math.round(width * scale)),
                        Math.max(1, Math.round(height * scale)), true);
            }
            return result;
        } catch (IOException | RuntimeException e) {
            Logger.logException(e, "crop error");
            return null;
        }
    }

    /**
     * Opens a new stream on each call because each of crop's two passes uses one up; null from the
     * resolver gives a null bitmap. The stream is closed even when decoding throws.
     */
    private Bitmap decode(Uri source, BitmapFactory.Options options) throws IOException {
        InputStream in = getContentResolver().openInputStream(source);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * PNG for a destination named .png, JPEG otherwise. A file destination's folder is created.
     */
    private boolean save(Bitmap bitmap, Uri destination) {
        // Only file Uris have a folder to create; other schemes go straight to the content
        // resolver.
        if ("file".equals(destination.getScheme()) && destination.getPath() != null) {
            File parent = new File(destination.getPath()).getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
        }
        // String.valueOf turns a null path into "null", so a Uri without a path falls back to JPEG
        // instead of throwing.
        Bitmap.CompressFormat format = String.valueOf(destination.getPath()).toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try {
            OutputStream out = getContentResolver().openOutputStream(destination);
            if (out == null) {
                return false;
            }
            try {
                // The quality of 90 applies to JPEG; PNG is lossless and ignores it. The boolean
                // from compress becomes save's result.
                return bitmap.compress(format, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException | RuntimeException e) {
            Logger.logException(e, "crop save error");
            return false;
        }
    }
}
