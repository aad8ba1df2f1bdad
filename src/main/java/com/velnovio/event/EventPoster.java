/*
 * Posts to the default EventBus, which delivers the event to each registered subscriber of its
 * type, on the thread that subscriber asks for.
 */
package com.velnovio.event;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts app events to the default EventBus.
 */
public class EventPoster {
    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
