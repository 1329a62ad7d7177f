/*
 * Holds the token reply's status and access token.
 */
package com.belleto.youcab.api.model;

/** Reply of /getToken; status is 0 on success. */
public class TokenResult {
    private int status;
    private String accessToken;

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns status as an int, unlike the other replies whose status is a string, so callers
     * compare it as a number.
     */
    public int getCode() {
        return status;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getToken() {
        return accessToken;
    }
}
