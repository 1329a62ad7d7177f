/*
 * Holds only a cancel flag, which RequestQueue and ApiRequest check before running and before
 * calling back.
 */
package com.belleto.youcab.net.http;

/**
 * A unit of work for RequestQueue. Once cancelled, a request is not run and calls nothing back.
 */
public abstract class Request {

    /**
     * volatile, so a cancel() from the main thread is seen by the worker thread that checks it.
     */
    private volatile boolean canceled;

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Runs on a worker thread of RequestQueue.
     */
    abstract void perform();
}
