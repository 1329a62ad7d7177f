// Stand-in for the crop library's request builder: it starts the crop activity it is given with the
// source and destination URIs and the aspect and size limits as extras; that activity (the app's
// user.CropActivity) does the crop and writes the destination.
package com.kevin.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Builds and starts a crop request.
 */
public class UCrop {
    public static final String EXTRA_INPUT_URI = "com.kevin.crop.InputUri";
    public static final String EXTRA_OUTPUT_URI = "com.kevin.crop.OutputUri";
    public static final String EXTRA_ASPECT_RATIO_X = "com.kevin.crop.AspectRatioX";
    public static final String EXTRA_ASPECT_RATIO_Y = "com.kevin.crop.AspectRatioY";
    public static final String EXTRA_MAX_SIZE_X = "com.kevin.crop.MaxSizeX";
    public static final String EXTRA_MAX_SIZE_Y = "com.kevin.crop.MaxSizeY";

    private final Intent intent = new Intent();
    private Class<? extends Activity> target;

    private UCrop(Uri source, Uri destination) {
        intent.putExtra(EXTRA_INPUT_URI, source);
        intent.putExtra(EXTRA_OUTPUT_URI, destination);
    }

    /** A request to crop {@code source} into {@code destination}. */
    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    /** The width:height ratio of the crop. */
    public UCrop withAspectRatio(float x, float y) {
        intent.putExtra(EXTRA_ASPECT_RATIO_X, x);
        intent.putExtra(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    /** The largest result, in pixels. */
    public UCrop withMaxResultSize(int width, int height) {
        intent.putExtra(EXTRA_MAX_SIZE_X, width);
        intent.putExtra(EXTRA_MAX_SIZE_Y, height);
        return this;
    }

    /** The activity that does the crop. */
    public UCrop withTargetActivity(Class<? extends Activity> activityClass) {
        target = activityClass;
        return this;
    }

    /** Starts the crop activity for a result. */
    public void start(Activity activity, int requestCode) {
        intent.setClass(activity, target);
        activity.startActivityForResult(intent, requestCode);
    }
}
