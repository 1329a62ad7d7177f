/*
 * Bean with one int resultCode, filled through setResultCode.
 */
package com.belleto.youcab.api.model;

/** Reply of /submitCheck. */
public class AuthSubmitResponse {
    private int resultCode;

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }
}
