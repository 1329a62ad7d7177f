/*
 * Bean for a cancel reply. The status string comes back through getResult.
 */
package com.belleto.youcab.api.model;

/** Reply of /cancelCarBooking: the status, the cancel status and the survey page URL. */
public class CancelBookingResult {
    private String status;
    /**
     * An int code, unlike the string status. Its meanings are set by the server.
     */
    private int cancelStatus;
    private String surveyPageUrl;

    public void setStatus(String status) {
        this.status = status;
    }

    public String getResult() {
        return status;
    }

    public void setCancelStatus(int cancelStatus) {
        this.cancelStatus = cancelStatus;
    }

    public int getCancelStatus() {
        return cancelStatus;
    }

    public void setSurveyPageUrl(String surveyPageUrl) {
        this.surveyPageUrl = surveyPageUrl;
    }

    /**
     * Null when the reply has no survey page.
     */
    public String getSurveyPageUrl() {
        return surveyPageUrl;
    }
}
