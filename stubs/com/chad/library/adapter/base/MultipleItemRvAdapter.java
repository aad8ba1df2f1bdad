/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x's MultipleItemRvAdapter (com.github.CymChad), not
 * served by Maven Central: an adapter whose rows are laid out and bound by the provider of each
 * item's view type.
 */
package com.chad.library.adapter.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.provider.BaseItemProvider;

import java.util.List;

public abstract class MultipleItemRvAdapter<T, V extends BaseViewHolder> extends BaseQuickAdapter<T, V> {
    protected ProviderDelegate mProviderDelegate;

    public MultipleItemRvAdapter(List<T> data) {
        super(0, data);
    }

    /**
     * Registers the providers; call it from the subclass's constructor.
     */
    public void finishInitialize() {
        mProviderDelegate = new ProviderDelegate();
        registerItemProvider();
    }

    public abstract void registerItemProvider();

    protected abstract int getViewType(T item);

    @Override
    public int getItemViewType(int position) {
        return getViewType(getItem(position));
    }

    @SuppressWarnings("unchecked")
    @Override
    public V onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        BaseItemProvider provider = mProviderDelegate.getItemProviders().get(viewType);
        provider.mContext = mContext;
        View view = LayoutInflater.from(mContext).inflate(provider.layout(), parent, false);
        V holder = (V) new BaseViewHolder(view);
        holder.adapter = this;
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(V holder, int position) {
        BaseItemProvider provider = mProviderDelegate.getItemProviders().get(holder.getItemViewType());
        provider.convert(holder, getItem(position), position);
    }

    @Override
    protected void convert(V helper, T item) {
    }
}
