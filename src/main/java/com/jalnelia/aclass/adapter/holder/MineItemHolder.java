/*
 * Generic row of the "mine" menu. bind stores a MineMenuItem and shows its icon, name and divider;
 * for the cache and institutions rows it also starts background work whose results are posted back
 * through itemView. A row click dispatches on the bound item's type, either to a router
 * destination or to cache clearing. Background methods run on ThreadUtils threads and touch views
 * only through runOnUi, which posts to itemView and drops the work when context is null.
 */
package com.jalnelia.aclass.adapter.holder;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.base.activity.SingleFragmentActivity;
import com.base.common.extensions.RouterExtKt;
import com.base.utils.ToastUtil;
import com.common.entity.MineMenuItem;
import com.huomiao.ameeting.R;
import com.velnovio.data_module.api.UserProvider;
import com.velnovio.proxy.AppServices;
import com.velnovio.utils.ThreadUtils;
import com.jalnelia.aclass.fragment.MineFragment;
import com.jalnelia.aclass.utils.CacheSizeUtils;
import com.jalnelia.aclass.utils.FileDirs;
import com.jalnelia.aclass.utils.PxxAppCacheManager;

public class MineItemHolder extends BaseViewHolder {

    /**
     * Set by bind and read by the click listener, which dereferences it, so a row must be bound
     * before it can be clicked.
     */
    MineMenuItem item;

    public MineItemHolder(View itemView) {
        super(itemView);
        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick(item.getType());
            }
        });
    }

    private void loadAccount() {
        ThreadUtils.runInBackground(() -> refreshAccount());
    }

    private void loadCacheSize() {
        ThreadUtils.runInBackground(() -> refreshCacheSize());
    }

    private void clearCache() {
        ThreadUtils.runInBackground(() -> doClearCache());
    }

    /**
     * Item types with no case here do nothing when clicked.
     */
    private void onItemClick(MineFragment.ItemType itemType) {
        switch (itemType) {
            case INSTITUTIONS:
                // The institutions page is the only destination started for a result; the others
                // are plain navigations.
                RouterExtKt.navigateForResult(ARouter.getInstance(), context, "/pxx/INSTITUTIONS",888);
                break;
            case MONITOR:
                RouterExtKt.navigate(ARouter.getInstance(), context, "/pxx/PARENT_MONITOR");
                break;
            case SETTING:
                RouterExtKt.navigate(ARouter.getInstance(), context, "/pxx/SETTING");
                break;
            case ABOUT_US:
                RouterExtKt.navigate(ARouter.getInstance(), context, "/pxx/ABOUT_US");
                break;
            case TOUPING:
                // The projection row reuses the brand monitor page and passes the brand through
                // the "brand" argument.
                Bundle bundle = new Bundle();
                bundle.putString("brand", "TOUPIN");
                SingleFragmentActivity.openWithArgs(context, "/pxx/BRAND_MONITOR", bundle);
                break;

            case CLEAR_CACHE:
                clearCache();
                break;
        }
    }

    private void showCacheSize(long size) {
        setText(R.id.right_text, FileDirs.formatSize(size));
    }

    /**
     * Runs on a background thread. The size is measured off the UI thread and only the text update
     * is posted back; if context is null by then, nothing is shown.
     */
    private void refreshCacheSize() {
        long imageCacheSize = CacheSizeUtils.getCacheSize();
        if (context == null) {
            return;
        }
        runOnUi(() -> {
            showCacheSize(imageCacheSize);
        });
    }

    private void showClearToast() {
        if (context != null) {
            ToastUtil.Companion.show(context, R.string.str_clear_cache_ok, 0);
        }
    }

    /**
     * Clears the caches, then schedules a fresh size measurement on another background thread so
     * the row shows what remains. The toast is posted separately, so it can appear before the new
     * size does.
     */
    private void doClearCache() {
        PxxAppCacheManager.INSTANCE.clearAllCache(getView().getContext());
        loadCacheSize();
        if (context == null) {
            return;
        }
        runOnUi(() -> showClearToast());
    }

    /**
     * Runs on the UI thread via refreshAccount. A null or empty phone number hides the whole row;
     * otherwise the row is shown with the number in the right text.
     */
    private void showAccountInfo() {
        String phoneNum = AppServices.getService(UserProvider.class).getUserInfo().getPhone();
        if (TextUtils.isEmpty(phoneNum)) {
            itemView.setVisibility(View.GONE);
        } else {
            itemView.setVisibility(View.VISIBLE);
            setText(R.id.right_text, phoneNum);
        }
    }

    /**
     * Does nothing but hop to the UI thread; loadAccount only moves this step onto a worker thread
     * first.
     */
    private void refreshAccount() {
        if (context == null) {
            return;
        }
        runOnUi(() -> {
            showAccountInfo();
        });
    }

    public void setItemName(int nameRes) {
        setText(R.id.item_name, context.getResources().getString(nameRes));
    }


    /**
     * Re-runs bind with the stored item, which also re-triggers the background size or account
     * refresh for those two row types.
     */
    public void rebind() {
        bind(item);
    }

    /**
     * Posting through itemView puts the runnable on the view's UI thread; with a null context it
     * is silently dropped.
     */
    public void runOnUi(Runnable runnable) {
        if (context != null) {
            itemView.post(runnable);
        }
    }

    /**
     * Only the CLEAR_CACHE and INSTITUTIONS types start background loading; every other type shows
     * just its icon, name and divider.
     */
    public void bind(MineMenuItem item) {
        this.item = item;
        setIcon(item.getIconRes());
        setItemName(item.getNameRes());
        if (item.getType() == MineFragment.ItemType.CLEAR_CACHE) {
            loadCacheSize();
        } else if (item.getType() == MineFragment.ItemType.INSTITUTIONS) {
            loadAccount();
        }
        setVisibility(R.id.view_line, item.isShowLine() ? View.VISIBLE : View.GONE);
    }

    public void setIcon(int iconRes) {
        setImageResource(R.id.item_icon, iconRes);
    }
}
