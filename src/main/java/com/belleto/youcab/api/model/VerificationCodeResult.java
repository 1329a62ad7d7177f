/*
 * Wraps a BaseResponse under result rather than a status string, so a caller must go through
 * getResult() to reach the reply.
 */
package com.belleto.youcab.api.model;

/** Reply of /getVerificationCode. */
public class VerificationCodeResult {
    private BaseResponse result;

    public void setResult(BaseResponse result) {
        this.result = result;
    }

    public BaseResponse getResult() {
        return result;
    }
}
