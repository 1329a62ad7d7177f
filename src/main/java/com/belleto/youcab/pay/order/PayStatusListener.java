/*
 * Receives order pay query results passed on by OrderPayManager.
 */
package com.belleto.youcab.pay.order;

public interface PayStatusListener {

    void onSuccess();

    void onFail(String errorCode);
}
