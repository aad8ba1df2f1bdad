/*
 * Wraps a click listener so ClickUtils decides whether each click is passed on; a null listener
 * clears the view's listener instead.
 */
package com.velnovio.framework.ktx;

import android.view.View;

import com.jalnelia.aclass.utils.ClickUtils;

/**
 * A click listener that ignores clicks coming within 500 ms of the last one it passed on
 * (ClickUtils' rule, on the view's own clock).
 */
public class SingleClickHelper {

    public static void setClickListener(View view, View.OnClickListener listener) {
        if (listener == null) {
            view.setOnClickListener(null);
            return;
        }
        // Each call gets its own ClickUtils, captured by the lambda, so each view keeps separate
        // throttle state and setting a new listener starts fresh.
        ClickUtils clicks = new ClickUtils();
        view.setOnClickListener(v -> {
            if (clicks.isValid()) {
                listener.onClick(v);
            }
        });
    }
}
