/*
 * Two static helpers that activities call during set-up: one fixes the orientation to portrait,
 * the other records the activity in YoucabApplication's shared activity list.
 */
package com.belleto.youcab.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.belleto.youcab.YoucabApplication;

/**
 * Screen set-up and registration shared by several activities.
 */
public class ActivityHelper {

    /**
     * Keeps the screen in portrait. Works before or after setContentView.
     */
    public static void setup(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Adds the activity to YoucabApplication's list, so finishAll closes it, unless it is there
     * already. The activity's own onDestroy removes it.
     */
    public static void register(Activity activity) {
        // The contains check means an activity registered twice is listed only once.
        if (!YoucabApplication.activities.contains(activity)) {
            YoucabApplication.addActivity(activity);
        }
    }
}
