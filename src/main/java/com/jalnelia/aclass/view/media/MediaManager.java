/*
 * Collects the media views opened in a classroom, so release can reset them all at once and then
 * forget them.
 */
package com.jalnelia.aclass.view.media;

import java.util.ArrayList;
import java.util.List;

/**
 * The media objects open in the classroom, so their players are released when it closes.
 */
public class MediaManager {
    private final List<BaseMediaView> views = new ArrayList<>();

    public void add(BaseMediaView view) {
        // Adding the same view twice keeps one entry.
        if (!views.contains(view)) {
            views.add(view);
        }
    }

    public void remove(BaseMediaView view) {
        views.remove(view);
    }

    public void release() {
        // Walks a copy, so a change to views during a reset cannot break the loop.
        for (BaseMediaView view : new ArrayList<>(views)) {
            view.reset();
        }
        views.clear();
    }
}
