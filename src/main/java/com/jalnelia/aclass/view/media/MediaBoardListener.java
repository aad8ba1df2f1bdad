/*
 * The calls a board makes on its media layer: the board's size, the pointer on or off, adding or
 * updating one media object, removing one by its object id, and the vertical scroll;
 * MediaBoardView implements them.
 */
package com.jalnelia.aclass.view.media;

import com.board.aclass.pen.PointerPenEvent;
import com.common.entity.protomsg.CwPageStateMsg;

/**
 * The layer above a white board that shows its media objects (audio, video) and the pointer.
 */
public interface MediaBoardListener {
    /**
     * Board size and the height of one page, in pixels.
     */
    void setBoardSize(int width, int height, int virtualHeight);

    /**
     * Turns the pointer on at the event's position, or off.
     */
    void setEnabled(boolean enabled, PointerPenEvent event);

    void showBoard(CwPageStateMsg.DetailBoard board);

    void removeBoard(int objectId);

    void setScrollY(int scrollY);
}
