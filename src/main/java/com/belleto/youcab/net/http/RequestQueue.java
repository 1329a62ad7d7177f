/*
 * Hands each request to one shared pool, where up to four run at once and the rest wait their
 * turn.
 */
package com.belleto.youcab.net.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs requests on a small pool of daemon worker threads. Safe to call from any thread.
 */
public final class RequestQueue {

    /**
     * A fixed pool queues extra tasks without bound. Its daemon threads do not keep the process
     * alive, and all of them share the name "RequestQueue".
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "RequestQueue");
            thread.setDaemon(true);
            return thread;
        }
    });

    private RequestQueue() {
    }

    public static void enqueue(final Request request) {
        // Requests start in enqueue order but can finish in any order, so their callbacks may
        // arrive out of order.
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (!request.isCanceled()) {
                    request.perform();
                }
            }
        });
    }

    /**
     * A pending request is skipped and a running one delivers nothing.
     */
    public static void remove(Request request) {
        // The task stays in the pool's queue until its turn comes, and the isCanceled check in
        // enqueue then skips it.
        request.cancel();
    }
}
