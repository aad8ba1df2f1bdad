/*
 * Keeps one future per line key in PenExecutors.futures. schedule adds a delayed render for a key.
 * cancelPending drops finished entries and cancels renders still waiting for lines that are not
 * being drawn.
 */
package com.board.aclass.pen

import java.util.concurrent.TimeUnit

/**
 * Renders stroke caches on the pen executors. A render runs taskDelay ms after it is scheduled;
 * its done callback is queued and drained on the main thread.
 */
object RenderScheduler {

    /**
     * A key whose render is still pending or running is not scheduled again.
     */
    @JvmStatic
    fun schedule(key: Long, work: Runnable, done: Runnable) {
        val pending = PenExecutors.futures[key]
        // A finished or cancelled future doesn't block a key; a new schedule replaces it.
        if (pending != null && !pending.isDone) {
            return
        }
        PenExecutors.futures[key] = PenExecutors.scheduler.schedule({
            work.run()
            // done never runs on the pool thread. It waits in taskQueue until drainTasks runs on
            // the main handler.
            PenExecutors.taskQueue.add(done)
            PenExecutors.mainHandler.post(PenExecutors.drainTasks)
        }, PenExecutors.taskDelay, TimeUnit.MILLISECONDS)
    }

    /**
     * shownKeys are the lines on the pages being drawn. Renders of other lines that have not
     * started yet are cancelled; they are scheduled again when their page is drawn.
     */
    @JvmStatic
    fun cancelPending(shownKeys: List<Long>) {
        val iterator = PenExecutors.futures.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            if (entry.value.isDone) {
                iterator.remove()
            } else if (!shownKeys.contains(entry.key) && entry.value.cancel(false)) {
                iterator.remove()
            }
        }
    }
}
