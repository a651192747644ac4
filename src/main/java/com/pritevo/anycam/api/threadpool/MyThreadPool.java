/*
 * Runs submitted tasks on one shared cached thread pool, reached through a lazily created
 * singleton.
 */
package com.pritevo.anycam.api.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The app's background threads for network and disk work. */
public class MyThreadPool {
    private static MyThreadPool instance;
    /**
     * A cached pool starts a new thread when no idle one is free and reuses idle threads, so the
     * number of threads has no fixed upper limit.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private MyThreadPool() {
    }

    /**
     * Synchronized so that two threads calling at the same time cannot both create an instance.
     */
    public static synchronized MyThreadPool getInstance() {
        if (instance == null) {
            instance = new MyThreadPool();
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
