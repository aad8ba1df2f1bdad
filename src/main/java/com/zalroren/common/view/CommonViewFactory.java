/*
 * Swaps four layout tags for board-themed subclasses as a LayoutInflater factory; the parent-aware
 * overload ignores the parent and uses the same switch.
 */
package com.zalroren.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

/**
 * The classroom's layout factory: image views, check boxes, frames and cards inflate as their
 * board-themed versions, which take the black-board variant of each resource set on them. Other
 * tags are left to the platform.
 */
public class CommonViewFactory implements LayoutInflater.Factory2 {

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return onCreateView(name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        switch (name) {
            // Matches the exact tag text only, so a fully qualified android.widget.ImageView tag
            // falls through to the platform.
            case "ImageView":
                return new CustomBoardImageView(context, attrs);
            case "CheckBox":
                return new CustomBoardCheckBox(context, attrs);
            case "FrameLayout":
                return new CustomBoardFrameLayout(context, attrs);
            case "androidx.cardview.widget.CardView":
                return new CustomBoardCardView(context, attrs);
            default:
                // Returning null makes the inflater create the view itself.
                return null;
        }
    }
}
