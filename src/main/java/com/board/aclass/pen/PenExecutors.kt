/*
 * Provides shared concurrency helpers for pen work: a four-core scheduled pool whose threads are
 * numbered pen_executors_1, _2 and so on, a map of futures keyed by id, a lock-free task queue and
 * a main-thread handler. drainTasks runs every queued task on the calling thread until the queue
 * is empty, then stamps lastRunTime.
 */
package com.board.aclass.pen

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Future
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

class PenExecutors {
    private object ExecutorThreadFactory : ThreadFactory {
        override fun newThread(r: Runnable): Thread {
            val name = "pen_executors_" + threadCounter.incrementAndGet()
            return Thread(r, name)
        }

    }

    companion object {
        var threadCounter: AtomicInteger = AtomicInteger()
            private set
        val scheduler =
            ScheduledThreadPoolExecutor(4, ExecutorThreadFactory)
        val futures = ConcurrentHashMap<Long, Future<*>>()
        val taskQueue = ConcurrentLinkedQueue<Runnable>()

        var lastRunTime: Long = -1
        val taskDelay: Long = 5

        val mainHandler = Handler(Looper.getMainLooper())

        // Runs every queued task, then records when the queue was last drained
        val drainTasks = {
            var task: Runnable? = taskQueue.poll()
            while (task != null) {
                task.run()
                // Tasks enqueued while draining are picked up by this same pass.
                task = taskQueue.poll()
            }
            lastRunTime = System.currentTimeMillis()

        }
    }
}
