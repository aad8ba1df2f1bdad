/*
 * The contract that board helpers work against, exposing size, page, object maps, pen cache and
 * drag helper together with the two ways of feeding content in. BoardGeometry converts object
 * rects through getBoardWidth, getBoardHeight and getStdVirtualHeight alone, so these three must
 * describe the same moment of the board.
 */
package com.jalnelia.aclass.view;

import com.board.aclass.pen.PenCacheManager;
import com.board.aclass.pen.PenEvent;
import com.common.entity.protomsg.CwPageStateMsg;
import com.jalnelia.aclass.view.whiteboard.PenGraph;

import java.util.Map;

/**
 * A board that draws pen events and board objects. Sizes are in view pixels, the std heights in
 * board units (10800 per page).
 */
public interface BoardView {
    int getBoardWidth();

    int getBoardHeight();

    int getStdVirtualHeight();

    int getVirtualHeight();

    int getBoardType();

    int getCurPage();

    Map<Integer, CwPageStateMsg.DetailBoard> getObjIdMap();

    Map<Long, PenGraph> getPageGraphMap();

    Map<Integer, Map<Integer, CwPageStateMsg.DetailBoard>> getPageObjMap();

    PenCacheManager getPenCacheManager();

    DragHelper getDragHelper();

    /**
     * Shows a board object, replacing the one with the same object id.
     */
    void onWhiteBoardState(CwPageStateMsg.DetailBoard board);

    /**
     * Adds a writing event or applies an erase, and sends it on.
     */
    void onPenEvent(PenEvent event);
}
