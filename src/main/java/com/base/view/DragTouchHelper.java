/*
 * Turns the touch events a caller forwards into moves of the view. handleTouchEvent tracks the
 * press and decides between a click and a drag. moveBy shifts the view by each step's change in
 * position, clamped to the parent.
 */
package com.base.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Lets a view be dragged inside its parent. A press that moves past the touch slop becomes a
 * drag (the view follows the finger and the events are consumed); a press that does not move is
 * left to the view's own click handling.
 */
public class DragTouchHelper {
    private final View view;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean dragging;

    public DragTouchHelper(View view) {
        this.view = view;
        // The touch slop in pixels for this display, read once.
        this.touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
    }

    public boolean handleTouchEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the view itself moves; coordinates
                // relative to the view would shift with every step.
                downX = event.getRawX();
                downY = event.getRawY();
                dragging = false;
                // Not consumed, so the view's click handling still sees the press.
                return false;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // The slop is measured from the press point only until the drag starts. After
                // that, every move counts.
                if (!dragging && Math.hypot(dx, dy) < touchSlop) {
                    return false;
                }
                dragging = true;
                moveBy(dx, dy);
                // The reference point moves to the current position, so each dx and dy is the
                // change since the previous move.
                downX = event.getRawX();
                downY = event.getRawY();
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // An up or cancel that ends a drag is reported as consumed. After a plain press it
                // is not, so a click can still fire.
                return dragging;
            default:
                return false;
        }
    }

    /**
     * Keeps the view inside its parent.
     */
    private void moveBy(float dx, float dy) {
        float x = view.getX() + dx;
        float y = view.getY() + dy;
        if (view.getParent() instanceof View) {
            View parent = (View) view.getParent();
            // Example: a view 200 wide in a parent 1000 wide stays between x 0 and 800. If the
            // parent is narrower than the view, x is held at 0.
            x = Math.max(0, Math.min(x, parent.getWidth() - view.getWidth()));
            y = Math.max(0, Math.min(y, parent.getHeight() - view.getHeight()));
        }
        view.setX(x);
        view.setY(y);
    }
}
