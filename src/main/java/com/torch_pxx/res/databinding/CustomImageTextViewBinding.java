/*
 * Wraps an inflated image-and-text cell and looks up both views once, so callers reach them as
 * fields.
 */
package com.torch_pxx.res.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.huomiao.ameeting.R;

/**
 * Binding of custom_image_text_view, an image and a text in one cell (hand-written).
 */
public class CustomImageTextViewBinding extends SimpleBinding {
    public final ImageView customIv;
    public final TextView customTv;

    public CustomImageTextViewBinding(View root) {
        super(root);
        // findViewById returns null when the layout lacks the id, so either field can be null.
        customIv = root.findViewById(R.id.custom_iv);
        customTv = root.findViewById(R.id.custom_tv);
    }

    public static CustomImageTextViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The view is inflated detached and added only on request; with attachToParent true,
        // parent must not be null.
        View root = inflater.inflate(R.layout.custom_image_text_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new CustomImageTextViewBinding(root);
    }
}
