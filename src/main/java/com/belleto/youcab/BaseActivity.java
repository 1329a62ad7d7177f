/*
 * Shared lifecycle code for the app's screens. onCreate and onDestroy add and remove the screen in
 * YoucabApplication's list. Between onStart and onStop a connectivity receiver compares
 * CommonUtils.isNetworkAvailable with isNetCurrentConnected and calls the two network hooks only
 * on a change. The waiting dialog, toasts and dismissals post to the UI thread, so any thread may
 * call them. Placing a customer service call goes through CommonUtils, and
 * onRequestPermissionsResult finishes a call that had to wait for a permission.
 */
package com.belleto.youcab;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.belleto.youcab.util.CommonUtils;

/**
 * Base of the app's screens. Each screen is kept in YoucabApplication's activity list from
 * onCreate to onDestroy, has its own waiting dialog, and hears about connectivity changes through
 * onNetDisConnected and onNetReConnected while it is started. It sets no content view.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Seeded in onStart before the receiver is registered, then kept current by it until onStop.
     */
    public boolean isNetCurrentConnected = false;

    /**
     * Created on first use and reused. Touched only on the UI thread.
     */
    private ProgressDialog waitingDialog;

    /**
     * Created with the activity and reused across every onStart/onStop pair, so register and
     * unregister always act on the same object.
     */
    private BroadcastReceiver mNetworkChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a real change calls a hook, so the sticky broadcast delivered on registration
            // does nothing when the state is unchanged.
            boolean connected = CommonUtils.isNetworkAvailable();
            // Both branches update the flag before calling the hook, so a subclass hook that reads
            // isNetCurrentConnected sees the new state.
            if (connected && !isNetCurrentConnected) {
                isNetCurrentConnected = true;
                onNetReConnected();
            } else if (!connected && isNetCurrentConnected) {
                isNetCurrentConnected = false;
                onNetDisConnected();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy, so the list holds this screen for exactly its
        // created lifetime.
        YoucabApplication.addActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Seeded just before registering, so the broadcast sent at registration matches the flag
        // and fires no hook. Without this, a stale value from before onStop would report a false
        // change.
        isNetCurrentConnected = CommonUtils.isNetworkAvailable();
        registerReceiver(mNetworkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Must pair with the register in onStart. Stopping without a matching start would make
        // unregisterReceiver throw IllegalArgumentException.
        unregisterReceiver(mNetworkChangeReceiver);
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so that later dismissWaitingDialog calls find nothing showing.
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
        super.onDestroy();
        // Removed after super.onDestroy, so the screen is still listed while the framework tears
        // it down.
        YoucabApplication.removeActivity(this);
    }

    /**
     * Called when the network is lost while the screen is started. Subclasses show their own tip.
     */
    protected void onNetDisConnected() {
        Logger.logWithTag(getLocalClassName(), "network disconnected");
    }

    /**
     * Called on a change from disconnected to connected while the screen is started.
     */
    protected void onNetReConnected() {
        Logger.logWithTag(getLocalClassName(), "network reconnected");
    }

    /**
     * Shows the modal "please wait" dialog; a second call while it shows does nothing. Any thread.
     */
    protected void showWaitingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips screens that are closing. Showing a dialog on a finishing or destroyed
                // window can fail, and the dialog would outlive the screen.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                if (waitingDialog == null) {
                    // Created lazily with the commonLoadingProgressDialog style. Later calls reuse
                    // this instance.
                    waitingDialog = new ProgressDialog(BaseActivity.this, R.style.commonLoadingProgressDialog);
                    // Neither back nor an outside touch closes it. Only dismissWaitingDialog or
                    // onDestroy hides it, so every show needs a matching dismiss.
                    waitingDialog.setCanceledOnTouchOutside(false);
                    waitingDialog.setCancelable(false);
                }
                if (!waitingDialog.isShowing()) {
                    // The content view is set after show(), once the dialog window exists.
                    waitingDialog.show();
                    waitingDialog.setContentView(R.layout.youcab_loading_dialog);
                }
            }
        });
    }

    /**
     * Hides the waiting dialog if it shows. Any thread, also after onDestroy.
     */
    protected void dismissWaitingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check covers a dismiss that arrives before any show. The isShowing
                // check makes repeated dismissals harmless.
                if (waitingDialog != null && waitingDialog.isShowing()) {
                    waitingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Calls customer service, asking for the CALL_PHONE permission first when it is missing.
     */
    public void callService() {
        // The call is placed only when hasCallPermission returns true. Otherwise the call waits
        // for onRequestPermissionsResult.
        if (CommonUtils.hasCallPermission(this)) {
            CommonUtils.callCustomerService(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is empty when the permission request is interrupted, so its length is
        // checked before index 0. Other request codes are left to super and to subclasses.
        if (requestCode == CommonUtils.CALL_PHONE_PERMISSION_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            CommonUtils.callCustomerService(this);
        }
    }

    /**
     * A short toast, shown on the UI thread.
     */
    protected void toast(final String text) {
        // Posting to the UI thread lets worker threads, such as network callbacks, call this
        // directly.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so this returns false for both.
     */
    protected boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }
}
