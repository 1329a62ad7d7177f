/*
 * Keeps one process-wide push registration id, which callers write through setRegistrationId on
 * the shared instance.
 */
package com.belleto.youcab.notification;

/**
 * Process-wide holder of the push registration id that JPushReceiver hands over.
 */
public class PushRegistration {

    private static final PushRegistration INSTANCE = new PushRegistration();

    /**
     * Volatile, so an id written on one thread is seen by readers on any other thread.
     */
    private volatile String registrationId;

    private PushRegistration() {
    }

    public static PushRegistration getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces the id held so far.
     */
    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }
}
