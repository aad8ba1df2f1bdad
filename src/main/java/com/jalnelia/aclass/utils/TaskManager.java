/*
 * Runs DownloadRequests on one daemon thread, so downloads run strictly in submit order, and
 * reports each result to every registered listener on the main thread. submit returns an id that
 * keys the pending Future in tasks until the job ends or cancel removes it. Listeners hear about
 * every task, whoever submitted it, and a failed or cancelled download arrives as a null file.
 */
package com.jalnelia.aclass.utils;

import android.os.Handler;
import android.os.Looper;

import com.common.entity.protomsg.CwPageMetaMsg;
import com.jalnelia.aclass.utils.downloadfile.DownloadRequest;
import com.jalnelia.rtc.youke.VideoLog;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads courseware files one after the other in the background. When a download ends, the
 * listeners hear it on the main thread with the page's meta and the file (null if it failed).
 */
public class TaskManager {
    private static final String TAG = "TaskManager";
    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile TaskManager instance;

    public interface Listener {
        void onTaskDone(CwPageMetaMsg meta, File file);
    }

    /**
     * A single worker keeps downloads one at a time; the daemon flag lets the process exit without
     * waiting for a download to finish.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "cw-download");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, Future<?>> tasks = new ConcurrentHashMap<>();
    /**
     * Copy-on-write, so listeners added or removed during a callback don't disturb the iteration
     * in progress.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final AtomicInteger nextId = new AtomicInteger(1);

    public static TaskManager getInstance() {
        if (instance == null) {
            synchronized (TaskManager.class) {
                if (instance == null) {
                    instance = new TaskManager();
                }
            }
        }
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns the task's id, for cancel.
     */
    public int submit(CwPageMetaMsg meta, DownloadRequest request) {
        // Ids start at 1 and rise by one per submit, also across threads.
        int id = nextId.getAndIncrement();
        // Only IOException is caught here; in that case file stays null, and the listeners are
        // still notified with a null file.
        tasks.put(id, executor.submit(() -> {
            File file = null;
            try {
                file = request.execute();
            } catch (IOException e) {
                VideoLog.logWarn(TAG, "download failed: " + e.getMessage());
            }
            // The id is dropped before the listeners are notified, so a cancel on a finished task
            // finds nothing and does nothing.
            tasks.remove(id);
            // The posted lambda needs an effectively final copy of file.
            File result = file;
            mainHandler.post(() -> {
                for (Listener listener : listeners) {
                    listener.onTaskDone(meta, result);
                }
            });
        }));
        return id;
    }

    public void cancel(int id) {
        Future<?> task = tasks.remove(id);
        if (task != null) {
            // A queued task never runs. A running one is interrupted, which DownloadRequest.save
            // notices between buffers and turns into an IOException, so the listeners still get a
            // null file.
            task.cancel(true);
        }
    }
}
