/*
 * Receives the three outcomes of an update check: a notice with its details, no update, or
 * failure.
 */
package com.belleto.youcab.forceupdate;

public interface UpdateListener {

    void onUpdateAvailable(int noticeType, int noticeId,String prompt,String downloadUrl);

    void onNoUpdate();

    void onQueryFail();

}
