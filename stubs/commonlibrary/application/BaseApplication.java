// Stand-in for the other app version's in-house base application class; here only its debug flag is used.
package commonlibrary.application;

import android.app.Application;

/**
 * Holds whether the app runs against test services ({@code isDebug}, false by default).
 */
public class BaseApplication extends Application {
    public static boolean isDebug;
}
