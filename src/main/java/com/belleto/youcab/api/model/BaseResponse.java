/*
 * Bean for the shared resultCode and resultMessage pair.
 */
package com.belleto.youcab.api.model;

/** resultCode and resultMessage of a reply that carries them. */
public class BaseResponse {
    private int resultCode;
    private String resultMessage;

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * Returns resultCode under the name getCode.
     */
    public int getCode() {
        return resultCode;
    }

    /**
     * resultMessage has no getter, so it is stored but never read back.
     */
    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }
}
