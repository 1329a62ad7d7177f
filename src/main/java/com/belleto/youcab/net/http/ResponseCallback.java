/*
 * Declares the single callback through which a finished request hands back its typed result and
 * transport outcome.
 */
package com.belleto.youcab.net.http;

/**
 * Called once on the main thread when a request ends, unless it was cancelled. The error is never
 * null; result is read only when error.getResultCode() is ResultCode.SUCCESS.
 */
public interface ResponseCallback<T> {
    void onResponse(ApiRequest request, T result, ApiError error);
}
