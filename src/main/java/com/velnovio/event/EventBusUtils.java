/*
 * Registers and unregisters subscribers on the default EventBus; the isRegistered check matters
 * because EventBus throws when one subscriber registers twice, so register may be called
 * repeatedly.
 */
package com.velnovio.event;

import org.greenrobot.eventbus.EventBus;

/**
 * Subscribers of app events register on the default EventBus, where EventPoster and the long
 * link's pushes post.
 */
public class EventBusUtils {

    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }
}
