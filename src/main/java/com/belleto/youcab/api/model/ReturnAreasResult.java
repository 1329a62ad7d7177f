/*
 * Wraps the return-areas reply: a status string and a list of ReturnAreaInfo.
 */
package com.belleto.youcab.api.model;

import java.util.ArrayList;

/** Reply of /queryReturnAreas. */
public class ReturnAreasResult {
    private String status;
    private ArrayList<ReturnAreaInfo> returnAreas;

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns status under the name getResult; the list may be null if none was set.
     */
    public String getResult() {
        return status;
    }

    public void setReturnAreas(ArrayList<ReturnAreaInfo> returnAreas) {
        this.returnAreas = returnAreas;
    }

    public ArrayList<ReturnAreaInfo> getReturnAreas() {
        return returnAreas;
    }
}
