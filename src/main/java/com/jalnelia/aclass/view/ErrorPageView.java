/*
 * Course page that only inflates error_layout as its content; getCurrentState returns null, so
 * this page reports no state and any caller reading it must handle null.
 */
package com.jalnelia.aclass.view;

import android.content.Context;
import android.view.View;

import com.common.entity.protomsg.CwPageMetaMsg;
import com.huomiao.ameeting.R;

public class ErrorPageView extends CoursePageView {

    public ErrorPageView(Context context, CwPageMetaMsg page, int boardType) {
        super(context, page, 2, boardType);

        initView(context);
    }

    private void initView(Context context) {
        setupUI(context);
    }

    private void setupUI(Context context) {
       View layout = View.inflate(context, R.layout.error_layout, null);
       setContentView(layout);
    }

    @Override
    protected Object getCurrentState() {
        return null;
    }
}
