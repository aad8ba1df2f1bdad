/*
 * Serves as the pull-to-refresh header; the view returns itself as the header view and holds one
 * centred, indeterminate spinner. While the list is pulled, the spinner is rotated in step with
 * the pull. When the refresh ends, its rotation is reset.
 */
package com.base.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Pull-to-refresh header: a spinner that turns with the pull and stays while refreshing.
 */
public class LoadingHeaderView extends FrameLayout implements RefreshHeader {
    private final ProgressBar progressBar;

    public LoadingHeaderView(Context context) {
        super(context);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        // 28 dp converted to pixels: a density of 2.0 gives 56 px.
        int size = (int) (28 * context.getResources().getDisplayMetrics().density);
        addView(progressBar, new LayoutParams(size, size, Gravity.CENTER));
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        // percent is the share of the header height pulled out. For example, 0.5 turns the spinner
        // half a circle, 180 degrees.
        progressBar.setRotation(360 * percent);
    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        progressBar.setRotation(0);
        return 0;
    }
}
