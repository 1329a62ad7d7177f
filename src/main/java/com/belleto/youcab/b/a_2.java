package com.belleto.youcab.b;

/**
 * Listener of one check-out request, under the name CheckOutActivity uses. Exactly one of the two
 * methods is called for each request.
 */
public interface a_2 {

    /**
     * The car is returned. status is the reply's "paid" value: "0" means the trip is already paid.
     */
    void a(String status);

    /**
     * The car was not returned. errorCode is the server's status, or "666" for a network failure.
     */
    void b(String errorCode);
}
