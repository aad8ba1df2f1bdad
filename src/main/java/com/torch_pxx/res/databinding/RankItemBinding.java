/*
 * Holds the five views of a ranking row (position, label, avatar, name and score), looked up once
 * from an inflated root so an adapter can refill them for each item.
 */
package com.torch_pxx.res.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.huomiao.ameeting.R;

/**
 * Binding of layout_rank_item, one row of the praise ranking (hand-written; DataBindingUtil finds
 * it through BindingMapper).
 */
public class RankItemBinding extends SimpleBinding {
    public final TextView rankView;
    public final TextView labelView;
    public final ImageView avatarView;
    public final TextView nameView;
    public final TextView scoreView;

    public RankItemBinding(View root) {
        super(root);
        // Each lookup yields null if the row layout lacks that id.
        rankView = root.findViewById(R.id.rank_view);
        labelView = root.findViewById(R.id.label_view);
        avatarView = root.findViewById(R.id.avatar_view);
        nameView = root.findViewById(R.id.name_view);
        scoreView = root.findViewById(R.id.score_view);
    }
}
