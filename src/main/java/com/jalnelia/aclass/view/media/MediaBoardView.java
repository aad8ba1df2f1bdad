/*
 * Keeps one player view per media object id, sizes and places it by converting the object's
 * standard board coordinates with PenCoordinates, and shifts it up by the board's scroll.
 * Placement uses the board width and height current at that moment, so a view shown before
 * setBoardSize stays at zero size until the next setBoardSize places every view again. The pointer
 * is converted to local pixels when it is turned on and drawn in onDraw. Each new view is also
 * added to the session's MediaManager, so that manager resets it on release.
 */
package com.jalnelia.aclass.view.media;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.FrameLayout;

import com.board.aclass.pen.PenCoordinates;
import com.board.aclass.pen.PointerPenEvent;
import com.common.entity.protomsg.CwPageStateMsg;
import com.jalnelia.aclass.CourseSession;

import java.util.HashMap;
import java.util.Map;

/**
 * The media layer of a white board: a player view per media object, placed at the object's
 * position on the board and scrolled with it, and the pointer (a red dot) while it is on.
 */
public class MediaBoardView extends FrameLayout implements MediaBoardListener {
    /**
     * Keyed by object_id, so a repeated showBoard for one object updates its view instead of
     * adding a second one.
     */
    private final Map<Integer, BaseMediaView> mediaViews = new HashMap<>();
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int boardWidth;
    private int boardHeight;
    private int virtualHeight;
    private int scrollY;
    private boolean pointerOn;
    private int pointerX;
    private int pointerY;

    public MediaBoardView(Context context) {
        super(context);
        // A FrameLayout does not call onDraw unless this flag is cleared, and the pointer is drawn
        // there.
        setWillNotDraw(false);
        pointerPaint.setColor(Color.RED);
    }

    public int getBoardType() {
        return 0;
    }

    @Override
    public void setBoardSize(int width, int height, int virtualHeight) {
        this.boardWidth = width;
        this.boardHeight = height;
        this.virtualHeight = virtualHeight;
        for (BaseMediaView view : mediaViews.values()) {
            place(view, view.data);
        }
    }

    @Override
    public void setEnabled(boolean enabled, PointerPenEvent event) {
        // A null event or a negative coordinate also turns the pointer off; the position is
        // converted only here, so a later setBoardSize does not move a dot already shown.
        pointerOn = enabled && event != null && event.x >= 0 && event.y >= 0;
        if (pointerOn) {
            pointerX = PenCoordinates.stdToLocalX(boardWidth, event.x);
            pointerY = PenCoordinates.stdToLocalY(boardHeight, event.y);
        }
        invalidate();
    }

    @Override
    public void showBoard(CwPageStateMsg.DetailBoard board) {
        BaseMediaView view = mediaViews.get(board.object_id);
        if (view == null) {
            // Every new object gets a TeacherVideoView, whatever its kind.
            view = new TeacherVideoView(getContext());
            mediaViews.put(board.object_id, view);
            addView(view);
            CourseSession session = CourseSession.getInstance();
            if (session != null) {
                session.getMediaManager().add(view);
            }
        }
        view.bind(board);
        place(view, board);
    }

    private void place(BaseMediaView view, CwPageStateMsg.DetailBoard board) {
        LayoutParams params = new LayoutParams(PenCoordinates.stdToLocalX(boardWidth, board.width),
                PenCoordinates.stdToLocalY(boardHeight, board.height));
        params.leftMargin = PenCoordinates.stdToLocalX(boardWidth, board.pos_x);
        // Pages are stacked vertically: local y plus page times virtualHeight, e.g. local y 150 on
        // page 2 with virtualHeight 1000 gives a top margin of 2150.
        params.topMargin = PenCoordinates.stdToLocalY(boardHeight, board.pos_y) + board.page * virtualHeight;
        view.setLayoutParams(params);
        // Translation is set here as well, so a view placed after a scroll lines up with the views
        // that setScrollY already moved.
        view.setTranslationY(-scrollY);
    }

    @Override
    public void removeBoard(int objectId) {
        BaseMediaView view = mediaViews.remove(objectId);
        // An object id with no view does nothing.
        if (view != null) {
            removeView(view);
            view.reset();
            CourseSession session = CourseSession.getInstance();
            if (session != null) {
                session.getMediaManager().remove(view);
            }
        }
    }

    @Override
    public void setScrollY(int scrollY) {
        this.scrollY = scrollY;
        // Scrolling moves the views by translation only, so no new layout pass is needed.
        for (BaseMediaView view : mediaViews.values()) {
            view.setTranslationY(-scrollY);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pointerOn) {
            // Radius is 8 dp; children are drawn after onDraw, so the media views cover the dot
            // where they overlap it.
            canvas.drawCircle(pointerX, pointerY, 8 * getResources().getDisplayMetrics().density, pointerPaint);
        }
    }
}
