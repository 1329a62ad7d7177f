package com.belleto.youcab.callback;

/**
 * Listener of one check-out request from CheckOutActivity. Exactly one of the two methods is
 * called for each request.
 */
public interface CheckOutListener {

    /**
     * The car is returned. status is the reply's "paid" value: "0" means the trip is already paid.
     */
    void onCheckOutSuccess(String status);

    /**
     * The car was not returned. errorCode is the server's status, or "666" for a network failure.
     */
    void onCheckOutFail(String errorCode);
}
