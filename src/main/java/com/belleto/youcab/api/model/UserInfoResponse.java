/*
 * Wraps the user-info reply: a status string and a UserInfo.
 */
package com.belleto.youcab.api.model;

/** Reply of /getUserInfo. */
public class UserInfoResponse {
    private String status;
    private UserInfo userInfo;

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns status under the name getCode; userInfo may be null if the reply had none.
     */
    public String getCode() {
        return status;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
