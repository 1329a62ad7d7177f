/*
 * Bean for a checkout reply. getResult returns status and getOrderPay returns paid. The share
 * fields and the questionnaire URL come back as received.
 */
package com.belleto.youcab.api.model;

/** Reply of /checkout: its status, paid flag and fees, and the share and questionnaire links. */
public class CheckoutResult {
    private String status;
    /**
     * The paid flag is a string, not a boolean, so callers must compare it against the server's
     * text value.
     */
    private String paid;
    /**
     * Null when the reply carries no fee breakdown.
     */
    private OrderCheckOutInfo checkOutInfo;
    private String shareCashTitle;
    private String shareCashContent;
    /**
     * The share title, content and URL are kept separate, so a share can use any of them.
     */
    private String shareCashUrl;
    private String questionnaireUrl;

    public void setStatus(String status) {
        this.status = status;
    }

    public String getResult() {
        return status;
    }

    public void setPaid(String paid) {
        this.paid = paid;
    }

    public String getOrderPay() {
        return paid;
    }

    public void setCheckOutInfo(OrderCheckOutInfo checkOutInfo) {
        this.checkOutInfo = checkOutInfo;
    }

    public OrderCheckOutInfo getCheckOutInfo() {
        return checkOutInfo;
    }

    public void setShareCashTitle(String shareCashTitle) {
        this.shareCashTitle = shareCashTitle;
    }

    public String getShareCashTitle() {
        return shareCashTitle;
    }

    public void setShareCashContent(String shareCashContent) {
        this.shareCashContent = shareCashContent;
    }

    public String getShareCashContent() {
        return shareCashContent;
    }

    public void setShareCashUrl(String shareCashUrl) {
        this.shareCashUrl = shareCashUrl;
    }

    public String getShareCashUrl() {
        return shareCashUrl;
    }

    public void setQuestionnaireUrl(String questionnaireUrl) {
        this.questionnaireUrl = questionnaireUrl;
    }

    public String getQuestionnaireUrl() {
        return questionnaireUrl;
    }
}
