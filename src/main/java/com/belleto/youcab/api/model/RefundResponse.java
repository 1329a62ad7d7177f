/*
 * Holds the refund reply's status and the url of its result page, both as strings.
 */
package com.belleto.youcab.api.model;

/** Reply of the deposit refund request. */
public class RefundResponse {
    private String status;
    private String refundResultPageUrl;

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setRefundResultPageUrl(String refundResultPageUrl) {
        this.refundResultPageUrl = refundResultPageUrl;
    }

    /**
     * Returns the url unchanged; it is not validated here.
     */
    public String getRefundResultPageUrl() {
        return refundResultPageUrl;
    }
}
