/*
 * Bean for one notice. getResult returns status; the type, id, prompt and download URL come back
 * under their own names.
 */
package com.belleto.youcab.api.model;

/** Reply of the update notification query: the notice's type, id, prompt and download URL. */
public class NotificationResult {
    private String status;
    /**
     * An int type code. The meaning of each value is set by the server.
     */
    private int noticeType;
    private int noticeId;
    private String prompt;
    private String downloadUrl;

    public void setStatus(String status) {
        this.status = status;
    }

    public String getResult() {
        return status;
    }

    public void setNoticeType(int noticeType) {
        this.noticeType = noticeType;
    }

    public int getNoticeType() {
        return noticeType;
    }

    public void setNoticeId(int noticeId) {
        this.noticeId = noticeId;
    }

    public int getNoticeId() {
        return noticeId;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDownloadUrl() {
        // Null when the notice offers no download.
        return downloadUrl;
    }
}
