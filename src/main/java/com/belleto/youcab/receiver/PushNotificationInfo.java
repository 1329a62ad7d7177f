/*
 * Holds the app type, phone number and redirect URL taken from a push notification's JSON extra,
 * filled in through its setters.
 */
package com.belleto.youcab.receiver;

/**
 * The values a push notification carries in its JSON extra.
 */
public class PushNotificationInfo {

    private String appType;
    private String phoneNumber;
    private String redirectUrl;

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }
}
