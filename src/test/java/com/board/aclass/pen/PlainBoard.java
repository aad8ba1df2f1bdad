/*
 * Fixed BoardView for tests, with set sizes, page 0 as the current page, fresh empty maps on every
 * call and callbacks that do nothing, so the pen caches can run without a view. It owns one
 * PenCacheManager, created with this board, and always returns that same instance. That is what
 * lets a test add a stroke through the manager and later read back the same line's cache.
 */
package com.board.aclass.pen;

import com.common.entity.protomsg.CwPageStateMsg;
import com.jalnelia.aclass.view.BoardView;
import com.jalnelia.aclass.view.DragHelper;
import com.jalnelia.aclass.view.whiteboard.PenGraph;

import java.util.HashMap;
import java.util.Map;

/**
 * A board of fixed size for driving the stroke caches without a view: 1920 x 1080 px, one page
 * per view height.
 */
class PlainBoard implements BoardView {
    final PenCacheManager penCacheManager = new PenCacheManager(this);

    @Override public int getBoardWidth() { return 1920; }
    @Override public int getBoardHeight() { return 1080; }
    @Override public int getStdVirtualHeight() { return 10800; }
    /**
     * The virtual height equals the board height, so a page is one screen of 1080 px. The standard
     * height is ten times that, 10800 units, giving the 10 units per pixel the tests use.
     */
    @Override public int getVirtualHeight() { return 1080; }
    @Override public int getBoardType() { return 1; }
    @Override public int getCurPage() { return 0; }
    /**
     * A new map on each call, so anything a caller stores in it is lost.
     */
    @Override public Map<Integer, CwPageStateMsg.DetailBoard> getObjIdMap() { return new HashMap<>(); }
    @Override public Map<Long, PenGraph> getPageGraphMap() { return new HashMap<>(); }
    @Override public Map<Integer, Map<Integer, CwPageStateMsg.DetailBoard>> getPageObjMap() { return new HashMap<>(); }
    @Override public PenCacheManager getPenCacheManager() { return penCacheManager; }
    @Override public void onWhiteBoardState(CwPageStateMsg.DetailBoard board) { }
    @Override public void onPenEvent(PenEvent event) { }
    /**
     * null, so code paths that need a DragHelper cannot run against this board.
     */
    @Override public DragHelper getDragHelper() { return null; }
}
