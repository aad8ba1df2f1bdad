package com.board.aclass.pen;

import android.graphics.Rect;

/**
 * Starts dirty. The stored stdHeight starts at 0 and changes only through setStdHeight.
 */
public class BoardViewState {

    private boolean dirty = true;

    public int pageIndex;

    public int creatorId;

    public int flags;

    public Rect bounds;

    public long lineKey;

    private int stdHeight;

    public BoardViewState(int pageIndex, int creatorId, int flags, Rect bounds, long lineKey) {

        this.pageIndex = pageIndex;
        this.creatorId = creatorId;
        this.flags = flags;
        this.bounds = bounds;
        this.lineKey = lineKey;
    }

    /**
     * This only compares; it does not store stdHeight. Call setStdHeight afterwards, or every later
     * check against the same new height stays dirty.
     */
    public boolean checkChanged(int stdHeight) {
        if (stdHeight != this.stdHeight) {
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

    public void setStdHeight(int stdHeight) {
        this.stdHeight = stdHeight;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
