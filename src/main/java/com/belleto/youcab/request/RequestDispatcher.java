/*
 * A thin static front for RequestQueue: submit enqueues a request and cancel removes it.
 */
package com.belleto.youcab.request;

import com.belleto.youcab.net.http.Request;
import com.belleto.youcab.net.http.RequestQueue;

public class RequestDispatcher {
    public static void submit(Request request) {
        RequestQueue.enqueue(request);
    }

    public static void cancel(Request request) {
        RequestQueue.remove(request);
    }
}
