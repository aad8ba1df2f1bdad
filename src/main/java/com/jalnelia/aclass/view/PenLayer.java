/*
 * Draws the select tool's outline on top of its children. After the children are drawn,
 * dispatchDraw goes through them, and for each WhiteBoardView whose DragHelper is dragging with a
 * selected rect, it strokes that rect and both handle rects. The selection is read fresh on every
 * draw, so onPenLineChanged only needs to invalidate.
 */
package com.jalnelia.aclass.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.FrameLayout;

import com.board.aclass.pen.BoardViewState;
import com.board.aclass.pen.WhiteBoardView;
import com.board.aclass.pen.WritingPenEvent;

import java.util.List;

/**
 * Holds a white board (and the media board above it) and draws the select tool's selection over
 * them: the selected item's outline with its remove and rotate handles.
 */
public class PenLayer extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PenLayer(Context context) {
        super(context);
        setWillNotDraw(false);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#2F80ED"));
        // 2 dp converted to pixels: a density of 3 gives a 6 px stroke.
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * A line on the board changed; the selection drawn over it is redrawn.
     */
    public void onPenLineChanged(long key, BoardViewState state, List<WritingPenEvent> events) {
        // postInvalidate rather than invalidate, so this may be called from a thread other than
        // the UI thread.
        postInvalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the outline lands above the boards.
        super.dispatchDraw(canvas);
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof WhiteBoardView) {
                drawSelection(canvas, (WhiteBoardView) getChildAt(i));
            }
        }
    }

    private void drawSelection(Canvas canvas, WhiteBoardView board) {
        DragHelper helper = board.getDragHelper();
        if (helper == null || !helper.isDragging()) {
            return;
        }
        Rect rect = helper.getLayer().getSelectedRect();
        if (rect == null) {
            return;
        }
        canvas.save();
        // The selected rect is in the board's own coordinates. Moving by the board's position and
        // back by its vertical scroll aligns it: a board at top 100 scrolled by 40 shifts the rect
        // down by 60. save and restore keep the shift from carrying over to the next board.
        canvas.translate(board.getLeft(), board.getTop() - board.getScrollY());
        canvas.drawRect(rect, paint);
        canvas.drawRect(helper.getLayer().getDeleteHandle(), paint);
        canvas.drawRect(helper.getLayer().getRotateHandle(), paint);
        canvas.restore();
    }

    public void release() {
        removeAllViews();
    }
}
