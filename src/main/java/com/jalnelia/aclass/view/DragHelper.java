/*
 * Keeps one selected BoardItem and the last touch point while handleDragEvent walks the down, move
 * and up cycle. On down, a touch on the selected item's handles acts on that item. Otherwise
 * findItem picks a fresh item by hit-testing board objects and then pen strokes that the session
 * lets this user draw on. A move translates the item and replaces the selection with whatever
 * translate returns; up or cancel calls release only if something moved. DragLayer caches drawn
 * rects by item timestamp and places the handles from them, and clear resets the selection, the
 * focus and the cache.
 */
package com.jalnelia.aclass.view;

import android.graphics.Rect;
import android.view.MotionEvent;

import com.base.whiteboard.BoardItem;
import com.board.aclass.pen.WhiteBoardView;
import com.common.entity.protomsg.CwPageStateMsg;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.aclass.view.whiteboard.BoardActions;
import com.jalnelia.aclass.view.whiteboard.DraggableDetailBoard;
import com.jalnelia.aclass.view.whiteboard.DraggablePenBoard;
import com.jalnelia.aclass.view.whiteboard.PenGraph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The select tool of a white board. Touching a board object or a stroke the user may draw on
 * selects it, moving drags it (each move translates it), lifting sends the moved item. The
 * selected item shows two handles at its right corners: the top one removes it, the bottom one
 * rotates it a quarter turn. Coordinates are the board's content pixels (scroll included).
 */
public class DragHelper {
    private final WhiteBoardView board;
    private final DragLayer layer = new DragLayer();
    private boolean dragging;
    private BoardItem selected;
    private CwPageStateMsg.DetailBoard focusBoard;
    private int lastX;
    private int lastY;
    /**
     * Set by a move, so a down and a lift with no move send nothing.
     */
    private boolean moved;

    /**
     * Rects of the items as drawn, and the selected item's handles.
     */
    public class DragLayer {
        /**
         * Keyed by timestamp, so items rebuilt by findItem still match their cached rect.
         */
        private final Map<Long, Rect> rects = new HashMap<>();

        public void updateRect(BoardItem item, Rect rect) {
            // Copied so the caller may reuse its Rect.
            rects.put(item.getTimestamp(), new Rect(rect));
        }

        public void remove(BoardItem item) {
            rects.remove(item.getTimestamp());
            // Removing the selected item also drops the selection.
            if (selected != null && selected.getTimestamp() == item.getTimestamp()) {
                selected = null;
            }
        }

        /**
         * The selected item's rect, or null.
         */
        public Rect getSelectedRect() {
            if (selected == null) {
                return null;
            }
            Rect rect = rects.get(selected.getTimestamp());
            // Falls back to the item's own bounds when no drawn rect was cached.
            return rect != null ? rect : selected.getBounds();
        }

        public Rect getDeleteHandle() {
            Rect rect = getSelectedRect();
            return rect == null ? null : handleAt(rect.right, rect.top);
        }

        public Rect getRotateHandle() {
            Rect rect = getSelectedRect();
            return rect == null ? null : handleAt(rect.right, rect.bottom);
        }

        private Rect handleAt(int x, int y) {
            // Handles are 24 dp squares centred on the corner. At density 2, half is 24 px, so a
            // corner at (300, 100) gives (276, 76, 324, 124).
            int half = (int) (12 * board.getResources().getDisplayMetrics().density);
            return new Rect(x - half, y - half, x + half, y + half);
        }

        void clear() {
            rects.clear();
        }
    }

    public DragHelper(WhiteBoardView board) {
        this.board = board;
    }

    public DragLayer getLayer() {
        return layer;
    }

    public boolean isDragging() {
        return dragging;
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
        // Ending dragging deselects and redraws; starting it keeps the selection.
        if (!dragging && selected != null) {
            selected.setSelected(false);
            selected = null;
            board.postInvalidate();
        }
    }

    /**
     * The board object last shown on the board; it is hit first. Null after a scroll.
     */
    public void setFocusBoard(CwPageStateMsg.DetailBoard focusBoard) {
        this.focusBoard = focusBoard;
    }

    public long hitTest(BoardItem item, int x, int y) {
        // Only the bounds rect is tested, not the drawn shape.
        return item.getBounds().contains(x, y) ? item.getTimestamp() : DragConstants.NONE;
    }

    public void handleDragEvent(MotionEvent event) {
        int x = (int) event.getX();
        // The board's scroll is added to y only, turning view y into content y; x is used as is.
        int y = (int) event.getY() + board.getScrollY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Handles are checked only for selected items that implement BoardActions.
                if (selected instanceof BoardActions) {
                    Rect delete = layer.getDeleteHandle();
                    Rect rotate = layer.getRotateHandle();
                    if (delete != null && delete.contains(x, y)) {
                        ((BoardActions) selected).openDetail();
                        // setDragging(true) leaves the selection in place, so it is cleared by
                        // hand on the next line.
                        setDragging(true);
                        selected = null;
                        board.postInvalidate();
                        return;
                    }
                    // Each touch on the lower handle turns the item another 90 degrees, and the
                    // selection stays.
                    if (rotate != null && rotate.contains(x, y)) {
                        ((BoardActions) selected).rotate(90f);
                        board.postInvalidate();
                        return;
                    }
                }
                // Any other down deselects first, so a miss leaves nothing selected.
                if (selected != null) {
                    selected.setSelected(false);
                }
                selected = findItem(x, y);
                if (selected != null) {
                    selected.setSelected(true);
                }
                lastX = x;
                lastY = y;
                moved = false;
                board.postInvalidate();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // A move without a selection, or without a change of position, is ignored.
                if (selected == null || (x == lastX && y == lastY)) {
                    return;
                }
                // translate may return a new item, so its result replaces the selection. From
                // (100, 200) to (110, 195) the item moves by (10, -5).
                selected = selected.translate(x - lastX, y - lastY);
                selected.setSelected(true);
                lastX = x;
                lastY = y;
                moved = true;
                board.postInvalidate();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Only a moved item is sent. The selection stays after lifting, so the handles
                // remain.
                if (selected != null && moved) {
                    selected.release();
                }
                moved = false;
                board.postInvalidate();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Board objects first (the focus board, then the higher z first), then strokes.
     */
    private BoardItem findItem(int x, int y) {
        List<CwPageStateMsg.DetailBoard> objects = new ArrayList<>(board.getObjIdMap().values());
        // Descending z: an object with z 5 comes before one with z 2.
        objects.sort((a, b) -> b.z - a.z);
        // The focus board goes first, whatever its z, but only if it is still among the board's
        // objects.
        if (focusBoard != null && objects.remove(focusBoard)) {
            objects.add(0, focusBoard);
        }
        for (CwPageStateMsg.DetailBoard object : objects) {
            // Deleted objects, and those the session doesn't let this user draw on, are skipped.
            if (object.deleted || !CourseSession.canDrawOnBoard(object.creator_id, board)) {
                continue;
            }
            // A new wrapper is made for each object on every down.
            DraggableDetailBoard item = new DraggableDetailBoard(object, board);
            if (hitTest(item, x, y) != DragConstants.NONE) {
                return item;
            }
        }
        // Strokes are searched only after every object missed, in the map's iteration order.
        for (PenGraph graph : board.getPageGraphMap().values()) {
            DraggablePenBoard item = new DraggablePenBoard(graph.state, graph.events, board);
            if (CourseSession.canDrawOnBoard(item.getState(), board) && hitTest(item, x, y) != DragConstants.NONE) {
                return item;
            }
        }
        return null;
    }

    public void clear() {
        selected = null;
        focusBoard = null;
        layer.clear();
    }
}
