/*
 * List adapter for a whiteboard page. It hands the list to BaseListAdapter and keeps the owning
 * page. When addToolAdapter is called, it registers one WhiteboardToolAdapter with the inherited
 * adapter manager.
 */
package com.velnovio.eduui.whiteboard;

import com.velnovio.eduui.whiteboard.adpater.BaseListAdapter;
import com.velnovio.eduui.whiteboard.adpater.WhiteboardToolAdapter;

import java.util.List;

public final class WhiteboardPageAdapter extends BaseListAdapter {
    final WhiteboardPage owner;

    WhiteboardPageAdapter(WhiteboardPage page, List list) {
        super(list);
        owner = page;
    }

    @Override
    public void addToolAdapter() {
        adapterManager.addAdapter(new WhiteboardToolAdapter());
    }
}
