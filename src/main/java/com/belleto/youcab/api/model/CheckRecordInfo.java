/*
 * Bean for the user's authentication record. The four photo addresses are read back under other
 * names: mainDrivingLicense through getFrontImage, viceDrivingLicense through getContraryImage,
 * mainIdCardLicense through getIdImage and groupDrivingLicense through getHandIdImage.
 */
package com.belleto.youcab.api.model;

/** The user's submitted authentication photos (cloud addresses) and their check state. */
public class CheckRecordInfo {
    /**
     * checkId, checkStatus, phoneNumber and submitTime have setters only. Showing them would need
     * new getters.
     */
    private int checkId;
    private int checkStatus;
    private String phoneNumber;
    /**
     * A long as received. Its unit is whatever the server sends.
     */
    private long submitTime;
    private String mainDrivingLicense;
    private String viceDrivingLicense;
    private String mainIdCardLicense;
    private String groupDrivingLicense;

    public void setCheckId(int checkId) {
        this.checkId = checkId;
    }

    public void setCheckStatus(int checkStatus) {
        this.checkStatus = checkStatus;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setSubmitTime(long submitTime) {
        this.submitTime = submitTime;
    }

    public void setMainDrivingLicense(String mainDrivingLicense) {
        this.mainDrivingLicense = mainDrivingLicense;
    }

    public String getFrontImage() {
        return mainDrivingLicense;
    }

    public void setViceDrivingLicense(String viceDrivingLicense) {
        this.viceDrivingLicense = viceDrivingLicense;
    }

    public String getContraryImage() {
        return viceDrivingLicense;
    }

    public void setMainIdCardLicense(String mainIdCardLicense) {
        this.mainIdCardLicense = mainIdCardLicense;
    }

    public String getIdImage() {
        return mainIdCardLicense;
    }

    public void setGroupDrivingLicense(String groupDrivingLicense) {
        this.groupDrivingLicense = groupDrivingLicense;
    }

    public String getHandIdImage() {
        return groupDrivingLicense;
    }
}
