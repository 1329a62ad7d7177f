/*
 * Bean for the offence reply. getCode returns the status string and getRecords returns the list.
 */
package com.belleto.youcab.api.model;

import java.util.ArrayList;

/** Reply of the offence record query. */
public class OffenceRecordResult {
    private String status;
    private ArrayList<OffenceRecord> offenceRecords;

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCode() {
        return status;
    }

    public void setOffenceRecords(ArrayList<OffenceRecord> offenceRecords) {
        this.offenceRecords = offenceRecords;
    }

    /**
     * Returned as held, so changes made by a caller show in this result.
     */
    public ArrayList<OffenceRecord> getRecords() {
        return offenceRecords;
    }
}
