/*
 * Finds the launcher activity through the package manager instead of naming a class, so it follows
 * whatever the manifest declares. It then lets the app run for about two seconds before printing
 * the server address, the activity class and the screen's visible texts.
 */
package com.belleto.youcab;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: under Robolectric, starts the application and the manifest's launcher
 * activity against the local server and prints what the screen shows. Not part of the test run.
 */
public class AppStart extends AppTestBase {
    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // The condition stays false until two seconds pass, so waitFor just keeps running the main
        // looper while the server answers the first requests; this is well inside waitFor's 10 s
        // limit.
        long settle = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > settle);
        System.out.println("Server: " + server.url());
        System.out.println("Screen: " + launcher.getName());
        System.out.print(screen(activity));
    }
}
