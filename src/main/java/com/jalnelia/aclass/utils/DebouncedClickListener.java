package com.jalnelia.aclass.utils;

import android.view.View;

/**
 * A click listener that drops repeated clicks (see ClickUtils): subclasses handle the clicks that
 * count in onViewClick.
 */
public abstract class DebouncedClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        if (ClickUtils.isValidClick()) {
            onViewClick(v);
        }
    }

    protected abstract void onViewClick(View v);
}
