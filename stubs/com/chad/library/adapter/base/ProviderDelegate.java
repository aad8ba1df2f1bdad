/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x's ProviderDelegate (com.github.CymChad), not
 * served by Maven Central: the row providers of a MultipleItemRvAdapter by view type.
 */
package com.chad.library.adapter.base;

import android.util.SparseArray;

import com.chad.library.adapter.base.provider.BaseItemProvider;

public class ProviderDelegate {
    private final SparseArray<BaseItemProvider> providers = new SparseArray<>();

    public void registerProvider(BaseItemProvider provider) {
        // A repeated view type replaces the earlier provider; the library keeps the first.
        providers.put(provider.viewType(), provider);
    }

    public SparseArray<BaseItemProvider> getItemProviders() {
        return providers;
    }
}
