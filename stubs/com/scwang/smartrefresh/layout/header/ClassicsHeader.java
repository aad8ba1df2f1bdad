/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), not served by Maven Central:
 * the classic header, a line of text ("pull down to refresh" / "refreshing").
 */
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class ClassicsHeader extends TextView implements RefreshHeader {

    public ClassicsHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        setText(percent >= 1 ? "Release to refresh" : "Pull down to refresh");
    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        // Clears the text and asks for no delay; the library's header shows a finished message
        // first.
        setText("");
        return 0;
    }
}
