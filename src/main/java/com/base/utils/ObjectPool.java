/*
 * Keeps a stack of free instances behind the pool's own lock. acquire takes the most recently
 * released instance, or asks the factory when none is left. release runs the resetter on the
 * caller's thread, then stores the instance.
 */
package com.base.utils;

import java.util.ArrayDeque;
import java.util.function.Supplier;

import kotlin.jvm.functions.Function1;

/**
 * Recycles objects: acquire() hands out a released instance or a new one from the factory,
 * release() resets an instance and keeps it for the next acquire().
 */
public class ObjectPool<T> {
    /**
     * With 256 instances already stored, a released instance is simply not kept.
     */
    private static final int MAX_SIZE = 256;

    private final Supplier<T> factory;
    private final Function1<? super T, ?> resetter;
    private final ArrayDeque<T> free = new ArrayDeque<>();

    public ObjectPool(Supplier<T> factory, Function1<? super T, ?> resetter) {
        this.factory = factory;
        this.resetter = resetter;
    }

    public synchronized T acquire() {
        // pollLast together with addLast makes the pool last-in first-out. pollLast returns null
        // when the deque is empty, which sends the call to the factory.
        T t = free.pollLast();
        return t != null ? t : factory.get();
    }

    public void release(T t) {
        if (t == null) {
            return;
        }
        // With a null resetter, instances are stored unchanged.
        if (resetter != null) {
            resetter.invoke(t);
        }
        // Only the deque is locked, so a slow resetter never blocks an acquire running at the same
        // time.
        synchronized (this) {
            if (free.size() < MAX_SIZE) {
                free.addLast(t);
            }
        }
    }
}
