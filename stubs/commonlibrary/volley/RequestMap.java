// Stand-in for the other app version's in-house form parameters of a POST request.
package commonlibrary.volley;

import android.app.Activity;

import java.util.LinkedHashMap;

/**
 * Form fields in the order they were put, and the activity that shows a progress dialog while the
 * request runs (none unless {@link #setShowNetDialog} was called).
 */
public class RequestMap extends LinkedHashMap<String, String> {
    private Activity dialogActivity;

    public void setShowNetDialog(Activity activity) {
        dialogActivity = activity;
    }

    public Activity getShowNetDialog() {
        return dialogActivity;
    }
}
