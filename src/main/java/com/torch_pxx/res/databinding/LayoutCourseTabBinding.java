/*
 * Wraps an inflated courseware title bar, exposing its title text and a rotate view, and can
 * inflate the bar itself.
 */
package com.torch_pxx.res.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huomiao.ameeting.R;

/**
 * Binding of layout_course_tab, the courseware title bar (hand-written).
 */
public class LayoutCourseTabBinding extends SimpleBinding {
    public final TextView titleView;
    public final View rotateView;

    public LayoutCourseTabBinding(View root) {
        super(root);
        titleView = root.findViewById(R.id.title_view);
        // rotateView is typed View, so any widget in the layout fits this field.
        rotateView = root.findViewById(R.id.rotate_view);
    }

    public static LayoutCourseTabBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The bar is inflated detached and added to parent only on request; attachToParent true
        // with a null parent throws.
        View root = inflater.inflate(R.layout.layout_course_tab, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new LayoutCourseTabBinding(root);
    }
}
