/*
 * Turns the touch events a caller forwards into vertical scrolling of the view. A drag scrolls
 * directly. On release, a fast enough drag starts a Scroller fling, which advances one step each
 * time the view calls computeScrollStep from computeScroll. The flags dragging and flinging hold
 * the shared state, and a new press stops any fling. Every position passes through scrollTo, which
 * clamps it at 0 and reports it.
 */
package com.base.view;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.function.BiConsumer;

/**
 * Scrolls a view vertically by dragging and flinging. Every new scroll position (never above 0) is
 * applied to the view and handed to the callback.
 */
public class ScrollHelper {
    private final View view;
    private final BiConsumer<Integer, Integer> callback;
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    /**
     * Created at the first event of a gesture and recycled when the gesture ends, so each gesture
     * measures its own velocity.
     */
    private VelocityTracker velocityTracker;
    private float downY;
    private float lastY;
    private boolean dragging;
    private boolean flinging;

    public ScrollHelper(View view, BiConsumer<Integer, Integer> callback) {
        this.view = view;
        this.callback = callback;
        scroller = new Scroller(view.getContext());
        ViewConfiguration config = ViewConfiguration.get(view.getContext());
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        maxFlingVelocity = config.getScaledMaximumFlingVelocity();
    }

    public boolean handleTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        // Every event is fed in, including the down, so the speed at release reflects the whole
        // drag.
        velocityTracker.addMovement(event);
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A press stops a running fling, so touching the view catches it.
                stopFling();
                downY = y;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                    // lastY restarts here, so the slop distance is not scrolled as one jump.
                    lastY = y;
                }
                if (dragging) {
                    // Moving the finger up scrolls forward: with lastY at 300 and y at 280, the
                    // view scrolls 20 px further down the content.
                    scrollTo(view.getScrollY() + (int) (lastY - y));
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Velocity in pixels per second, capped at the system maximum.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocityY = (int) velocityTracker.getYVelocity();
                    if (Math.abs(velocityY) > minFlingVelocity) {
                        // The velocity is negated because the content moves against the finger.
                        // The fling stops at 0 at the top and has no limit at the bottom.
                        scroller.fling(0, view.getScrollY(), 0, -velocityY, 0, 0, 0, Integer.MAX_VALUE);
                        flinging = true;
                        // Starts the computeScroll cycle that drives computeScrollStep.
                        view.postInvalidateOnAnimation();
                    }
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
            default:
                break;
        }
        // Always returns true, so a caller that passes the result on consumes every event.
        return true;
    }

    /**
     * One fling step; the view calls this from computeScroll.
     */
    public void computeScrollStep() {
        if (!flinging) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrY());
            // Each step asks for the next frame until the scroller finishes.
            view.postInvalidateOnAnimation();
        } else {
            flinging = false;
        }
    }

    public void stopFling() {
        scroller.forceFinished(true);
        flinging = false;
    }

    public boolean isScrolling() {
        return dragging || flinging;
    }

    private void scrollTo(int y) {
        // Never negative, and the callback always receives 0 as x.
        y = Math.max(0, y);
        view.scrollTo(0, y);
        callback.accept(0, y);
    }

    private void endDrag() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
