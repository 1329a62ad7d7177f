/*
 * Holds per-position upload state for PhotoUploader, which sets and reads the busy flag around
 * each upload.
 */
package com.belleto.youcab.net.upload;

import com.belleto.youcab.AppPrefs;

/**
 * Busy flag for one of four photo positions. The local path is read fresh from AppPrefs on every
 * call.
 */
public class UploadSlot {
    /**
     * A position from 0 to 3 that chooses which AppPrefs image path getLocalPath reads. Any other
     * value makes getLocalPath return null.
     */
    private int type; //0,1,2,3
    private boolean uploading = false;

    public UploadSlot(int type) {
        this.type = type;
    }

    private String resolveLocalPath(int type) {
        AppPrefs appPrefs = AppPrefs.getInstance();
        String path = null;
        if (type == 0) {
            path = appPrefs.getFirstImg();
        } else if (type == 1) {
            path = appPrefs.getSecondImg();
        } else if (type == 2) {
            path = appPrefs.getThirdImg();
        } else if (type == 3) {
            path = appPrefs.getFourthImg();
        }
        return path;
    }

    public void setUploading(boolean uploading) {
        this.uploading = uploading;
    }

    public boolean isUploading() {
        return uploading;
    }

    public String getLocalPath() {
        return resolveLocalPath(type);
    }
}
