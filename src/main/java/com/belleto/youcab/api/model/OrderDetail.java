/*
 * Carries one order's state as plain fields filled through setters. Several getters are named
 * after the fee they report rather than the field: getFeeTime returns costTime, getFeeTotal
 * returns totalPrice and getFeeDistance returns mileage. These fee getters match
 * OrderCheckOutInfo's in name and type, but the total here comes from totalPrice where that class
 * uses fee.
 */
package com.belleto.youcab.api.model;

/** Details of one order: its status, fees and times, and the share and questionnaire links. */
public class OrderDetail {
    private int status;
    private long costTime;
    private float totalPrice;
    private int mileage;
    private float perKm;
    private float perMin;
    private int payType;
    private int beginKm;
    private int endKm;
    private String beginTime;
    private String endTime;
    private String shareCashTitle;
    private String shareCashContent;
    private String shareCashUrl;
    private String questionnaireUrl;

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setCostTime(long costTime) {
        this.costTime = costTime;
    }

    public long getFeeTime() {
        return costTime;
    }

    public void setTotalPrice(float totalPrice) {
        this.totalPrice = totalPrice;
    }

    public float getFeeTotal() {
        return totalPrice;
    }

    public void setMileage(int mileage) {
        this.mileage = mileage;
    }

    public int getFeeDistance() {
        return mileage;
    }

    public void setPerKm(float perKm) {
        this.perKm = perKm;
    }

    /**
     * Returns perKm, and getFeeTimeUnit returns perMin; each is stored as sent, and the class
     * computes no total from them.
     */
    public float getFeeDistanceUnit() {
        return perKm;
    }

    public void setPerMin(float perMin) {
        this.perMin = perMin;
    }

    public float getFeeTimeUnit() {
        return perMin;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    /**
     * payType, beginKm, endKm, beginTime and endTime have setters only, so this class never reads
     * them back; the begin and end times stay strings and are not parsed.
     */
    public void setBeginKm(int beginKm) {
        this.beginKm = beginKm;
    }

    public void setEndKm(int endKm) {
        this.endKm = endKm;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * The share title, content and url are three independent strings; nothing here checks that
     * they are set together or that shareCashUrl is a well-formed link.
     */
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
