// Stand-in for the JPush client's background service: there is no push server here, so it does
// nothing; pushes arrive only as the broadcasts JPushReceiver handles.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A started service with no connection and no binding.
 */
public class PushService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Stops itself at once and returns START_NOT_STICKY, unlike JPush's service, which keeps a
        // push connection running.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
