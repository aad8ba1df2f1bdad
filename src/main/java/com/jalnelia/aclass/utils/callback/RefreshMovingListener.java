/*
 * An abstract base for OnMultiPurposeListener whose only own member is an empty onHeaderMoving, so
 * subclasses may override it or leave it as is; the class keeps no state.
 */
package com.jalnelia.aclass.utils.callback;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;

/**
 * Hears only the pull of the refresh header; subclasses override onHeaderMoving.
 */
public abstract class RefreshMovingListener implements OnMultiPurposeListener {

    @Override
    public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {
    }
}
