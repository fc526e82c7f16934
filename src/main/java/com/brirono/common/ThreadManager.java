/*
 * Holds three process-wide execution targets: one background thread, a pool of three network
 * threads, and a main-looper handler.
 */
package com.brirono.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Worker threads for local work and for network calls made outside the request queue, and the
 * main thread's handler to come back on.
 */
public final class ThreadManager {

    /**
     * A single thread, so tasks run one at a time in the order they were submitted.
     */
    private static final ExecutorService SUB     = Executors.newSingleThreadExecutor();
    /**
     * Up to three network tasks run at once, in no fixed order.
     */
    private static final ExecutorService NETWORK = Executors.newFixedThreadPool(3);
    private static final Handler         MAIN    = new Handler(Looper.getMainLooper());

    private ThreadManager() {
    }

    public static void executeOnSubThread(Runnable task) {
        SUB.execute(task);
    }

    public static void executeOnNetWorkThread(Runnable task) {
        NETWORK.execute(task);
    }

    public static Handler getMainHandler() {
        return MAIN;
    }
}
