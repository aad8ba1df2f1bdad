/*
 * Holds the picker's rolling name text and its progress bar, looked up once from an already
 * inflated root; it offers no inflate method of its own.
 */
package com.torch_pxx.res.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huomiao.ameeting.R;

/**
 * Binding of layout_random_picker, the random picker's rolling name and progress (hand-written;
 * DataBindingUtil finds it through BindingMapper).
 */
public class LayoutRandomPickerBinding extends SimpleBinding {
    public final TextView pickerName;
    public final ProgressBar progressBar;

    public LayoutRandomPickerBinding(View root) {
        super(root);
        pickerName = root.findViewById(R.id.picker_name);
        progressBar = root.findViewById(R.id.progress_bar);
    }
}
