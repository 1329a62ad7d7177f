/*
 * Bean pairing the record query's status string with its CheckRecordInfo.
 */
package com.belleto.youcab.api.model;

/** Reply of the authentication record query. */
public class CheckRecordResult {
    private String status;
    private CheckRecordInfo checkRecordInfo;

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setCheckRecordInfo(CheckRecordInfo checkRecordInfo) {
        this.checkRecordInfo = checkRecordInfo;
    }

    /**
     * Returns checkRecordInfo under the name getRecordInfo. It is null when the reply has no
     * record.
     */
    public CheckRecordInfo getRecordInfo() {
        return checkRecordInfo;
    }
}
