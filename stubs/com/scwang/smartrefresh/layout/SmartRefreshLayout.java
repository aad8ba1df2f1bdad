/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), not served by Maven Central:
 * a pull-to-refresh container. Pulling the content down while it is at its top moves the header;
 * releasing past the header's height starts a refresh (the listener is called) until
 * finishRefresh().
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private RefreshHeader refreshHeader;
    private OnRefreshListener refreshListener;
    private OnMultiPurposeListener multiPurposeListener;
    private final int touchSlop;
    private final int headerHeight;
    private float downY;
    private int offset;
    private boolean dragging;
    private boolean refreshing;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The height is fixed at 60dp and not read from attrs; the library's header height
        // defaults to 100dp and can be set in XML.
        headerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public SmartRefreshLayout setRefreshHeader(RefreshHeader header) {
        if (refreshHeader != null) {
            removeView(refreshHeader.getView());
        }
        refreshHeader = header;
        View view = header.getView();
        view.setVisibility(GONE);
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
        return this;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setOnMultiPurposeListener(OnMultiPurposeListener listener) {
        multiPurposeListener = listener;
        return this;
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        if (refreshing) {
            refreshing = false;
            if (refreshHeader != null) {
                // The delay that onFinish returns is ignored and the content jumps back at once;
                // the library waits that long and animates the return.
                refreshHeader.onFinish(this, true);
                refreshHeader.getView().setVisibility(GONE);
            }
            moveContent(0);
        }
        return this;
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (refreshHeader == null || child != refreshHeader.getView()) {
                return child;
            }
        }
        return null;
    }

    private void moveContent(int y) {
        offset = y;
        View content = content();
        if (content != null) {
            content.setTranslationY(y);
        }
        if (refreshHeader != null) {
            View header = refreshHeader.getView();
            header.setVisibility(y > 0 || refreshing ? VISIBLE : GONE);
            header.setTranslationY(y - headerHeight);
            refreshHeader.onMoving(dragging, y * 1f / headerHeight, y, headerHeight, headerHeight * 3);
            if (multiPurposeListener != null) {
                multiPurposeListener.onHeaderMoving(refreshHeader, dragging, y * 1f / headerHeight, y, headerHeight, headerHeight * 3);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                View content = content();
                if (ev.getY() - downY > touchSlop && (content == null || !content.canScrollVertically(-1))) {
                    dragging = true;
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                // The content follows the finger one to one, up to three header heights; the
                // library damps the pull and stops by default at 2.5.
                moveContent((int) Math.max(0, Math.min(ev.getY() - downY, headerHeight * 3)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (offset >= headerHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    refreshing = true;
                    moveContent(headerHeight);
                    if (refreshListener != null) {
                        refreshListener.onRefresh(this);
                    }
                } else {
                    moveContent(0);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
