package com.belleto.youcab.forceupdate;

/**
 * Receives the outcome of ForceUpdateManager.checkUpdate; exactly one method is called per check.
 */
public interface UpdateListener {

    void onUpdateAvailable(int minVersionCode, int latestVersionCode,String latestVersionName,String updateInfon);

    void onNoUpdate();

    void onQueryFail();

}
