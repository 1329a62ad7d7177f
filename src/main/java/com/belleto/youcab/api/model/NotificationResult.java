package com.belleto.youcab.api.model;

/**
 * Reply of the update notification query; ForceUpdateManager reads notice type, id, prompt and URL
 * under version names.
 */
public class NotificationResult {
    private String status;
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

    public int getMinVersionCode() {
        return noticeType;
    }

    public void setNoticeId(int noticeId) {
        this.noticeId = noticeId;
    }

    public int getLatestVersionCode() {
        return noticeId;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public String getLatestVersionName() {
        return prompt;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getUpdateInfo() {
        return downloadUrl;
    }
}
