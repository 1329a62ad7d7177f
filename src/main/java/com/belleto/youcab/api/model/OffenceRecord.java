/*
 * Bean for one offence record. getDetail returns detailInfo, and the other fields keep their own
 * getter names.
 */
package com.belleto.youcab.api.model;

/** One traffic offence record. */
public class OffenceRecord {
    private String orderId;
    /**
     * The book and end times are strings as received, not timestamps to compute with.
     */
    private String bookTime;
    private String endTime;
    private String detailInfo;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setBookTime(String bookTime) {
        this.bookTime = bookTime;
    }

    public String getBookTime() {
        return bookTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setDetailInfo(String detailInfo) {
        this.detailInfo = detailInfo;
    }

    public String getDetail() {
        return detailInfo;
    }
}
