package com.belleto.youcab.notification;

/**
 * Process-wide holder of the push registration id that JPushReceiver hands over. The name is the
 * one JPushReceiver uses; the tree has no readable counterpart.
 */
public class b {

    private static final b INSTANCE = new b();

    private volatile String registrationId;

    private b() {
    }

    public static b a() {
        return INSTANCE;
    }

    /**
     * Replaces the id held so far.
     */
    public void a(String registrationId) {
        this.registrationId = registrationId;
    }
}
