/*
 * Holds the user's account state for the whole process. It fetches user info over HTTP, caches the
 * status, deposit status, blacklist flag and offence-reminder flags from the reply, and forwards
 * the reply to a single registered listener. updateUserInfo is the entry point, called directly by
 * screens or every 60 seconds by the Timer from startUpdateTimer. showDialogForState later reads
 * the cached flags to show at most one of the blacklist, forced-reminder or reminder dialogs on a
 * given Activity. Listener add, remove and notify share one monitor; the other fields are not
 * guarded by it.
 */
package com.belleto.youcab.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.belleto.youcab.AppPrefs;
import com.belleto.youcab.Logger;
import com.belleto.youcab.R;
import com.belleto.youcab.YoucabApplication;
import com.belleto.youcab.net.http.ApiError;
import com.belleto.youcab.net.http.ApiRequest;
import com.belleto.youcab.net.http.Request;
import com.belleto.youcab.net.http.ResponseCallback;
import com.belleto.youcab.net.http.ResultCode;
import com.belleto.youcab.api.model.UserInfo;
import com.belleto.youcab.api.model.UserInfoResponse;
import com.belleto.youcab.request.RequestDispatcher;
import com.belleto.youcab.request.UserInfoRequest;
import com.belleto.youcab.record.peccancy.PeccancyListActivity;
import com.belleto.youcab.util.CommonUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class UserManager {

    private final String TAG = "UserManager";

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile UserManager instance;
    private Request request;
    /**
     * Last values from a successful reply or a setter call; each is 0 before either has happened.
     */
    private int userStatus, depositStatus, dialogState;
    private ArrayList<UserInfoListener> listeners = new ArrayList<>();
    /**
     * The two show flags are derived by applyDialogState. peccancyDialogShown records that the
     * one-time reminder was displayed, and only offence status 0 resets it.
     */
    private boolean showPeccancyReminder = false, showForcedPeccancyReminder = false, peccancyDialogShown = false, blackListed = false;
    private AlertDialog blackListDialog;
    private Dialog peccancyDialog, forcedPeccancyDialog;
    private Timer updateTimer;
    private TimerTask updateTimerTask;

    private UserManager() {
    }

    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    /**
     * When isLoggedIn holds, sends a UserInfoRequest for the stored phone number; otherwise it
     * reports "un Login" at once on the calling thread. A reply changes cached state only when the
     * transport result is SUCCESS and the body code is "0". A non-zero body code is passed to
     * listeners as the error, and a transport failure is reported as "666".
     */
    public void updateUserInfo() {
        if (isLoggedIn()) {
            request = new UserInfoRequest(AppPrefs.getInstance().getPhoneNumber(), new ResponseCallback<UserInfoResponse>() {
                @Override
                public void onResponse(ApiRequest request, UserInfoResponse response, ApiError error) {
                    if (error.getResultCode().equals(ResultCode.SUCCESS)) {
                        String code = response.getCode();
                        if (code.equals("0")) {
                            UserInfo userInfo = response.getUserInfo();
                            // State is cached before listeners are told, so a listener reading
                            // getUserStatus or getDepositStatus inside its callback sees the new
                            // values.
                            setUserStatus(userInfo.getUserStatus());
                            setDepositStatus(userInfo.getDepositStatus());
                            setDialogState(userInfo.getOffenceStatus());
                            // Only a value of exactly 1 sets the flag; every other value clears
                            // it.
                            if (userInfo.getBlackListed() == 1) {
                                blackListed = true;
                            } else {
                                blackListed = false;
                            }
                            notifyUserInfoSuccess(userInfo);
                            Logger.logWithTag("UserManager", "updateUserInfo success! userCurrentStatue = " + userStatus);
                        } else {
                            notifyUserInfoFail(code);
                            Logger.logWithTag("UserManager", "updateUserInfo fail! + " + code);
                        }
                    } else {
                        notifyUserInfoFail("666");
                        Logger.logWithTag("UserManager", "updateUserInfo fail!");
                    }
                }
            });
            RequestDispatcher.submit(request);
        } else {
            notifyUserInfoFail("un Login");
            Logger.logWithTag("UserManager", "updateUserInfo cancel ! unLogin");
        }
    }

    /**
     * Closes and forgets all three dialogs, then shows at most one, by priority: blacklist, then
     * the forced reminder, then the one-time reminder. Because the fields are now null, the show
     * methods always build a fresh dialog here. Example: blackListed true with offence status 2
     * shows only the blacklist dialog.
     */
    public void showDialogForState(Activity activity) {
        dismissDialogs();
        if (blackListed) {
            showBlackListDialog(activity);
        } else if (showForcedPeccancyReminder) {
            showForcedPeccancyDialog(activity);
        } else if (showPeccancyReminder) {
            showPeccancyDialog(activity);
        } else {
            dismissDialogs();
        }
    }

    public void setUserStatus(int currentStatus) {
        userStatus = currentStatus;
    }

    public void setDepositStatus(int state) {
        depositStatus = state;
    }

    public void setDialogState(int state) {
        dialogState = state;
        applyDialogState();
    }

    // 0: no reminder, 1: reminder shown once, 2: forced reminder
    private void applyDialogState() {
        // Trace: status 1 with peccancyDialogShown false sets showPeccancyReminder. After
        // showPeccancyDialog marks the reminder shown, the next status 1 clears the flag, and a
        // later 1 raises it again only if a status 0 came in between. Status 2 sets only the
        // forced flag and leaves showPeccancyReminder unchanged. Values outside 0 to 2 change no
        // flag.
        switch (dialogState) {
            case 0:
                showPeccancyReminder = false;
                peccancyDialogShown = false;
                showForcedPeccancyReminder = false;
                break;
            case 1:
                showForcedPeccancyReminder = false;
                if (peccancyDialogShown) {
                    showPeccancyReminder = false;
                } else {
                    showPeccancyReminder = true;
                }
                break;
            case 2:
                showForcedPeccancyReminder = true;
                break;
            default:
                break;
        }
    }

    public void showPeccancyDialog(final Activity context) {
        // The reminder is marked shown even when an existing dialog is already up and no new one
        // is built. showPeccancyReminder stays true until the next setDialogState, so another
        // showDialogForState before then shows the reminder again.
        peccancyDialogShown = true;
        if (peccancyDialog == null || (!peccancyDialog.isShowing())) {
            peccancyDialog = new AlertDialog.Builder(context).setTitle(R.string.peccancy_remind_dialog_title).setMessage(R.string.peccancy_remind_dialog_message)
                    .setPositiveButton(R.string.peccancy_remind_dialog_detail_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            context.startActivity(new Intent(context, PeccancyListActivity.class));
                        }
                    }).setNegativeButton(R.string.peccancy_remind_dialog_goon_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    public void showForcedPeccancyDialog(final Activity context) {
        if (forcedPeccancyDialog == null || !forcedPeccancyDialog.isShowing()) {
            // setCancelable(false) stops back presses and outside taps from closing the dialog.
            // Its only button opens PeccancyListActivity from the Activity passed in.
            forcedPeccancyDialog = new AlertDialog.Builder(context).setTitle(R.string.peccancy_remind_dialog_title).setMessage(R.string.peccancy_remind_dialog_message)
                    .setPositiveButton(R.string.peccancy_remind_dialog_detail_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            context.startActivity(new Intent(context, PeccancyListActivity.class));
                        }
                    }).setCancelable(false).show();
        }
    }

    public void showBlackListDialog(final Activity context) {
        if (blackListDialog == null || !blackListDialog.isShowing()) {
            // Not cancelable either. The positive button calls customer service only when
            // CommonUtils reports call permission. The negative button dismisses the dialog,
            // finishes every activity through YoucabApplication.finishAll, and then finishes the
            // passed Activity.
            blackListDialog = new AlertDialog.Builder(context).setTitle(R.string.black_list_dialog_title).setMessage(R.string.black_list_dialog_message).setPositiveButton(R.string.black_list_dialog_positive_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (CommonUtils.hasCallPermission(context)) {
                        CommonUtils.callCustomerService(context);
                    }
                }
            }).setNegativeButton(R.string.black_list_dialog_negative_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (blackListDialog != null) {
                        blackListDialog.dismiss();
                    }
                    YoucabApplication.finishAll();
                    context.finish();
                }
            }).setCancelable(false).show();
        }
    }


    public int getUserStatus() {
        return userStatus;
    }

    public int getDepositStatus() {
        return depositStatus;
    }

    /**
     * Nulling each field makes the next show call build a fresh dialog on the Activity it is
     * given, instead of reusing one built on an earlier Activity.
     */
    public void dismissDialogs() {
        if (blackListDialog != null) {
            blackListDialog.dismiss();
            blackListDialog = null;
        }
        if (peccancyDialog != null) {
            peccancyDialog.dismiss();
            peccancyDialog = null;
        }
        if (forcedPeccancyDialog != null) {
            forcedPeccancyDialog.dismiss();
            forcedPeccancyDialog = null;
        }
    }

    /**
     * Both the stored phone number and the token must be non-empty. Blanking the token, as logout
     * does, is enough to make this false.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(AppPrefs.getInstance().getPhoneNumber()) && !TextUtils.isEmpty(AppPrefs.getInstance().getToken());
    }

    /**
     * Clears the list before adding, so at most one listener is held and each add replaces the
     * previous one. Adding the same listener twice still leaves a single entry.
     */
    public synchronized void addListener(UserInfoListener listener) {
        Logger.logWithTag("UserManager", "addUserInfoChangeListener : " + listener);
        listeners.clear();
        listeners.add(listener);

    }

    /**
     * Removes only that instance, so a late remove from a screen that was already replaced leaves
     * the newer listener in place.
     */
    public synchronized void removeListener(UserInfoListener listener) {
        Logger.logWithTag("UserManager", "clearUserInfoChangeListener : " + listener);
        listeners.remove(listener);

    }

    /**
     * Runs while holding this manager's monitor, so add and remove calls on other threads wait
     * until every callback returns. Callbacks run on the notifying thread.
     */
    private synchronized void notifyUserInfoSuccess(UserInfo userInfo) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onUserInfoUpdateSuccess(userInfo);
        }

    }

    private synchronized void notifyUserInfoFail(String error) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onUserInfoUpdateFail(error);
        }
    }

    /**
     * Only logs when no token is stored. Otherwise it cancels any running timer and starts a new
     * Timer that runs updateUserInfo at once and then every 60 * 1000 ms, that is every 60
     * seconds, on the Timer's own background thread.
     */
    public void startUpdateTimer() {
        if (TextUtils.isEmpty(AppPrefs.getInstance().getToken())) {
            Logger.logWithTag("PayOrderActivity", "UpdateUserInfo end token null");
        } else {
            Logger.logWithTag("PayOrderActivity", "start updateUserInfo!");
            // A cancelled Timer cannot take new tasks, so each start makes a new one. Calling
            // start twice therefore leaves one running timer, not two.
            if (updateTimer != null) {
                updateTimer.cancel();
                updateTimer = null;
            }
            updateTimerTask = new TimerTask() {
                @Override
                public void run() {
                    UserManager.this.updateUserInfo();
                }
            };
            if (updateTimer == null) {
                updateTimer = new Timer();
            }
            updateTimer.schedule(updateTimerTask, 0, 60 * 1000);
        }
    }

    /**
     * Cancelling stops future runs but lets a task already running finish; a later
     * startUpdateTimer creates a new Timer.
     */
    public void stopUpdateTimer() {
        if (updateTimer != null) {
            updateTimer.cancel();
            updateTimer = null;
        }
    }
}
