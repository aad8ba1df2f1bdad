/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), not served by Maven Central:
 * a pull-down header view; the layout reports the pull and the end of a refresh to it.
 */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshHeader {
    View getView();

    void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight);

    int onFinish(RefreshLayout refreshLayout, boolean success);
}
