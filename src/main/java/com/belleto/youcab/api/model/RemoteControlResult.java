/*
 * Stores the remote-control reply's status and its poll interval.
 */
package com.belleto.youcab.api.model;

/** Reply of /remoteControl; frequence is the cost poll interval in seconds. */
public class RemoteControlResult {
    private String status;
    private int frequence;

    public void setStatus(String status) {
        this.status = status;
    }

    public String getResult() {
        return status;
    }

    public void setFrequence(int frequence) {
        this.frequence = frequence;
    }

    /**
     * Returns frequence unchanged, so a caller that schedules in milliseconds must scale it: 5
     * becomes 5000.
     */
    public int getPollInterval() {
        return frequence;
    }
}
