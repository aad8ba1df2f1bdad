/*
 * Holds the title text view of a history group header, found once from the header root so each
 * rebind can set it.
 */
package com.torch_pxx.res.databinding;

import android.view.View;
import android.widget.TextView;

import com.huomiao.ameeting.R;

/**
 * Binding of item_history_group, a group title of the history list (hand-written).
 */
public class ItemHistoryGroupBinding extends SimpleBinding {
    public final TextView groupTitle;

    public ItemHistoryGroupBinding(View root) {
        super(root);
        groupTitle = root.findViewById(R.id.group_title);
    }
}
