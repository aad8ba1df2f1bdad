/*
 * Gathers diagnostics about the running process. printFdInfo and printThreadInfo write straight to
 * logcat at error level, while getHeapInfo returns its figures in an ordered map for the caller to
 * show. The methods share no state and can be called in any order.
 */
package com.jalnelia.aclass.utils;

import android.util.Log;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Process information for the debug menu (open files, threads, Java heap), written to logcat under
 * "SystemInfoTrace".
 */
public class SystemInfoUtils {
    private static final String TAG = "SystemInfoTrace";

    /**
     * The number of open file descriptors and what each one points to.
     */
    public static void printFdInfo() {
        // /proc/self/fd holds one link per open descriptor of this process; listFiles gives null
        // when the directory can't be read, which is why the unavailable line is logged.
        File[] fds = new File("/proc/self/fd").listFiles();
        if (fds == null) {
            Log.e(TAG, "FdInfo: unavailable");
            return;
        }
        Log.e(TAG, "FdInfo: count " + fds.length);
        for (File fd : fds) {
            try {
                // getCanonicalPath resolves the descriptor's link to its target; when that throws,
                // the catch logs only the descriptor number, so one bad entry doesn't stop the
                // loop.
                Log.e(TAG, "FdInfo: " + fd.getName() + " -> " + fd.getCanonicalPath());
            } catch (Exception e) {
                Log.e(TAG, "FdInfo: " + fd.getName());
            }
        }
    }

    /**
     * The number of live threads and their names.
     */
    public static void printThreadInfo() {
        // getAllStackTraces takes a snapshot of the live threads; only its keys are used and the
        // stack traces are dropped.
        Map<Thread, StackTraceElement[]> threads = Thread.getAllStackTraces();
        Log.e(TAG, "ThreadInfo: count " + threads.size());
        for (Thread thread : threads.keySet()) {
            Log.e(TAG, "ThreadInfo: " + thread.getName() + " " + thread.getState());
        }
    }

    /**
     * The Java heap in bytes: "heap->maxMemory", "heap->totalMemory", "heap->freeMemory" and
     * "heap->availMem" (what can still be allocated).
     */
    public static Map<String, String> getHeapInfo() {
        Runtime runtime = Runtime.getRuntime();
        Map<String, String> info = new LinkedHashMap<>();
        info.put("heap->maxMemory", String.valueOf(runtime.maxMemory()));
        info.put("heap->totalMemory", String.valueOf(runtime.totalMemory()));
        info.put("heap->freeMemory", String.valueOf(runtime.freeMemory()));
        // Growth still allowed plus the free part of the current heap: with max 512 MB, total 200
        // MB and free 50 MB this gives 512 - 200 + 50 = 362 MB.
        info.put("heap->availMem", String.valueOf(runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory()));
        return info;
    }
}
