package com.board.aclass.pen;

import android.graphics.Rect;

/**
 * Starts dirty. The stored boardId starts at 0 and changes only through setBoardId.
 */
public class BoardViewState {

    private boolean dirty = true;

    public int pageIndex;

    public int creatorId;

    public int flags;

    public Rect bounds;

    public long timestamp;

    private int boardId;

    public BoardViewState(int pageIndex, int creatorId, int flags, Rect bounds, long timestamp) {

        this.pageIndex = pageIndex;
        this.creatorId = creatorId;
        this.flags = flags;
        this.bounds = bounds;
        this.timestamp = timestamp;
    }

    /**
     * This only compares; it does not store boardId. Call setBoardId afterwards, or every later
     * check against the same new id stays dirty.
     */
    public boolean checkChanged(int boardId) {
        if (boardId != this.boardId) {
            setDirty(true);
        } else {
            setDirty(false);
        }
        return isDirty();
    }

    public boolean isDirty() {
        return dirty;
    }

    public boolean isTall() {
        // The threshold is 27000 * 6 / 5 = 32400.
        return bounds.height() > 27000 * 6 / 5;
    }

    public void setBoardId(int boardId) {
        this.boardId = boardId;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
