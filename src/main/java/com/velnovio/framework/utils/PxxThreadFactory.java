/*
 * Thread factory that names each new thread with a shared counter starting at 1, for example
 * pxx_thread #3 or, with a name, pxx_thread #net:4. The static helpers go through one
 * defaultFactory, so numbers stay distinct across callers. Threads are returned unstarted.
 */
package com.velnovio.framework.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Description 自定义ThreadFactory
 */

public class PxxThreadFactory implements ThreadFactory {
    /**
     * getAndIncrement gives concurrent callers distinct numbers.
     */
    private final AtomicInteger threadCounter = new AtomicInteger(1);

    public static PxxThreadFactory defaultFactory = new PxxThreadFactory();

    public static Thread createThread(Runnable runnable) {
        return defaultFactory.newThread(runnable);
    }

    public static Thread createNamedThread(Runnable runnable, String name) {
        return defaultFactory.newNamedThread(runnable, name);
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, "pxx_thread #" + threadCounter.getAndIncrement());
    }

    public Thread newNamedThread(Runnable runnable, String name) {
        return new Thread(runnable, "pxx_thread #" + name + ":" + threadCounter.getAndIncrement());
    }
}
