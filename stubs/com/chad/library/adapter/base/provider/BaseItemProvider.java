/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x's BaseItemProvider (com.github.CymChad), not
 * served by Maven Central: one row type of a MultipleItemRvAdapter, with its layout and binding.
 */
package com.chad.library.adapter.base.provider;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Has no onClick hook, unlike the library's provider.
 */
public abstract class BaseItemProvider<T, V extends BaseViewHolder> {
    /**
     * The adapter's context, set before the first convert.
     */
    public Context mContext;

    public abstract void convert(V helper, T data, int position);

    public abstract int layout();

    public abstract int viewType();
}
