/*
 * Keeps the stroke caches for one BoardView. updateLine creates a line's cache at its first event
 * and feeds the cache afterwards. put hands a renderer to a line; if the line has no cache yet,
 * the renderer waits in movedDrawers until updateLine creates one.
 */
package com.board.aclass.pen

import com.cydalor.WhiteBoardRenderer
import com.jalnelia.aclass.view.BoardView

/**
 * One PenLineCache per line, keyed by the line's unique key. The cache is made with the line's
 * first event and is given every later event of the same list.
 */
class PenCacheManager(private val boardView: BoardView) {

    private val lineCaches = HashMap<Long, PenLineCache>()

    /**
     * Renderers handed over by a moved line, waiting for the line's first event under its new key.
     */
    private val movedDrawers = HashMap<Long, WhiteBoardRenderer>()

    fun getLineCache(key: Long): PenLineCache? {
        return lineCaches[key]
    }

    /**
     * events is the line's own list, with the new event already added at its end.
     */
    fun updateLine(key: Long, events: List<WritingPenEvent>, state: BoardViewState) {
        val cache = lineCaches[key]
        if (cache != null) {
            // Only the newest event's index is passed. For example, with 5 events the call is
            // appendEvent(4).
            cache.appendEvent(events.size - 1)
            return
        }
        val created = PenLineCache(boardView, events, state)
        created.setUniqueIdValue(key)
        // A waiting renderer is taken out once and replaces the new cache's own renderer.
        movedDrawers.remove(key)?.let { created.penDrawer = it }
        lineCaches[key] = created
    }

    fun put(key: Long, drawer: WhiteBoardRenderer) {
        val cache = lineCaches[key]
        if (cache != null) {
            cache.penDrawer = drawer
        } else {
            // A later put with the same key replaces the waiting renderer.
            movedDrawers[key] = drawer
        }
    }

    fun clearAll() {
        for (cache in lineCaches.values) {
            // Each cache is released before the maps are emptied.
            cache.release()
        }
        lineCaches.clear()
        movedDrawers.clear()
    }
}
