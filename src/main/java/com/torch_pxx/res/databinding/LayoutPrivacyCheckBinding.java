/*
 * Wraps the privacy consent row, with its check box, the agreement text and the container around
 * the box, all found once in the constructor; inflate builds the row and can add it to a parent.
 */
package com.torch_pxx.res.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.huomiao.ameeting.R;

/**
 * Binding of layout_privacy_check, the privacy check box with its agreement links (hand-written).
 */
public class LayoutPrivacyCheckBinding extends SimpleBinding {
    public final CheckBox checkbox;
    public final TextView tvPrivacyAgreement;
    public final View checkboxContainer;

    public LayoutPrivacyCheckBinding(View root) {
        super(root);
        checkbox = root.findViewById(R.id.checkbox);
        tvPrivacyAgreement = root.findViewById(R.id.tv_privacy_agreement);
        checkboxContainer = root.findViewById(R.id.checkbox_container);
    }

    public static LayoutPrivacyCheckBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_privacy_check, parent, false);
        // Because parent was passed to inflate, the root already carries layout params built from
        // it, and addView keeps them; parent must be non-null here.
        if (attachToParent) {
            parent.addView(root);
        }
        return new LayoutPrivacyCheckBinding(root);
    }
}
