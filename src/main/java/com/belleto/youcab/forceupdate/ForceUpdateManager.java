/*
 * Asks the server, once per checkUpdate call, whether an update notice exists for the stored phone
 * number, and reports the answer to a single registered UpdateListener. The request goes out
 * through RequestDispatcher; its asynchronous reply is sorted into update available, no update or
 * query failure, and each outcome is logged. setListener must be called before checkUpdate, since
 * replies that arrive with no listener set reach no one.
 */
package com.belleto.youcab.forceupdate;

import com.belleto.youcab.AppPrefs;
import com.belleto.youcab.Logger;
import com.belleto.youcab.api.model.NotificationResult;
import com.belleto.youcab.net.http.ApiError;
import com.belleto.youcab.net.http.ApiRequest;
import com.belleto.youcab.net.http.ResponseCallback;
import com.belleto.youcab.net.http.ResultCode;
import com.belleto.youcab.request.RequestDispatcher;
import com.belleto.youcab.request.UpdateNotificationRequest;

public class ForceUpdateManager {



    /**
     * volatile makes the instance written inside the lock visible to threads that skip the lock in
     * getInstance.
     */
    private static volatile ForceUpdateManager instance;

    private UpdateListener listener;

    private ForceUpdateManager() {

    }

    /**
     * The outer test avoids locking once the instance exists; the inner one stops two threads that
     * both saw null from creating two instances.
     */
    public static ForceUpdateManager getInstance() {
        if (instance == null) {
            synchronized (ForceUpdateManager.class) {
                if (instance == null) {
                    instance = new ForceUpdateManager();
                }
            }
        }
        return instance;
    }


    private void notifyUpdateAvailable(int noticeType, int noticeId,String prompt,String downloadUrl) {
        if (listener != null) {
            listener.onUpdateAvailable(noticeType, noticeId,prompt,downloadUrl);
        }
        Logger.logError("ForceUpdateManager", "query update success");
    }

    private void notifyNoUpdate() {
        if (listener != null) {
            listener.onNoUpdate();
        }
        Logger.logError("ForceUpdateManager", "Non Update ");
    }

    private void notifyQueryFail() {
        if (listener != null) {
            listener.onQueryFail();
            Logger.logError("ForceUpdateManager", "query update fail");
        }
    }


    /**
     * One listener at a time; a new one replaces the old.
     */
    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }


    public void checkUpdate() {
        UpdateNotificationRequest request = new UpdateNotificationRequest(AppPrefs.getInstance().getPhoneNumber(), new ResponseCallback<NotificationResult>() {


            @Override
            public void onResponse(ApiRequest apiRequest, NotificationResult result, ApiError error) {
                if (error.getResultCode() == ResultCode.SUCCESS) {
                    String resultInfo = result.getResult();
                    // Result "0" means an update notice exists.
                    if (resultInfo.equals("0")) {
                        int noticeType = result.getNoticeType();
                        int noticeId = result.getNoticeId();
                        String prompt = result.getPrompt();
                        String downloadUrl = result.getDownloadUrl();
                        notifyUpdateAvailable(noticeType, noticeId, prompt, downloadUrl);
                    } else if ("1049".equals(resultInfo)) {
                        notifyNoUpdate();
                    } else {
                            notifyQueryFail();
                            Logger.logError("ForceUpdateManager", "query cost info server error :" + resultInfo);
                        }
                } else {
                    notifyQueryFail();
                    Logger.logError("ForceUpdateManager", "query cost info net error :" + error.getMessage());
                }
            }
        });
        RequestDispatcher.submit(request);
    }

}
