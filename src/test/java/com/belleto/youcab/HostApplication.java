/*
 * Names an empty native library folder under the files directory before the application's own
 * start reads it, which is why it runs ahead of super.onCreate.
 */
package com.belleto.youcab;

import java.io.File;

/**
 * The app as Robolectric hosts it: a device gives every app a native library folder, which
 * Fresco's SoLoader reads at start; Robolectric gives none, so this names an empty one.
 */
public class HostApplication extends YoucabApplication {
    @Override
    public void onCreate() {
        File libs = new File(getFilesDir(), "lib");
        libs.mkdirs();
        getApplicationInfo().nativeLibraryDir = libs.getPath();
        super.onCreate();
    }
}
