package com.jalnelia.aclass.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds one row view (not a RecyclerView row) and sets its child views by id.
 */
public class BaseViewHolder {
    protected final View itemView;
    protected Context context;

    public BaseViewHolder(View itemView) {
        this.itemView = itemView;
        this.context = itemView.getContext();
    }

    public View getItemView() {
        return itemView;
    }

    public View getView() {
        return itemView;
    }

    public void setText(int viewId, String text) {
        ((TextView) itemView.findViewById(viewId)).setText(text);
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        itemView.findViewById(viewId).setOnClickListener(listener);
    }

    public void setVisibility(int viewId, int visibility) {
        itemView.findViewById(viewId).setVisibility(visibility);
    }

    public void setImageResource(int viewId, int resId) {
        ((ImageView) itemView.findViewById(viewId)).setImageResource(resId);
    }
}
