/*
 * Runs work either on one shared cached thread pool or on the main looper. execute and
 * runInBackground share the pool; post, runDelayed and their aliases queue onto the main thread,
 * and runOnUiThread alone runs the task inline when it is already on the main thread.
 */
package com.velnovio.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Background work on a shared pool of daemon threads; main-thread work through the main looper.
 */
public class ThreadUtils {
    private static final AtomicInteger COUNT = new AtomicInteger();
    /**
     * A cached pool starts a new thread only when none is idle and reuses idle ones; daemon
     * threads do not keep the JVM from exiting.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        // Names run app-bg-1, app-bg-2 and onward, counting every thread this pool has ever
        // created.
        Thread thread = new Thread(r, "app-bg-" + COUNT.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    public static void runInBackground(Runnable runnable) {
        execute(runnable);
    }

    private static Handler main() {
        // Each call makes a new Handler, but all of them post to the same main queue, so posts
        // still run in the order made.
        return new Handler(Looper.getMainLooper());
    }

    /**
     * Always queued, also when called on the main thread.
     */
    public static void post(Runnable runnable) {
        main().post(runnable);
    }

    /**
     * Runs at once on the main thread, else queued there.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }

    public static void runOnMain(Runnable runnable) {
        runOnUiThread(runnable);
    }

    /**
     * Queued even when called on the main thread; a delay of 0 still waits its turn in the queue.
     */
    public static void runDelayed(Runnable runnable, long delayMillis) {
        main().postDelayed(runnable, delayMillis);
    }

    public static void runOnUiThreadDelayed(Runnable runnable, long delayMillis) {
        runDelayed(runnable, delayMillis);
    }
}
