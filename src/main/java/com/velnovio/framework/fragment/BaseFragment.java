/*
 * Base fragment that wraps its subclass layout in a FrameLayout root and runs set-up hooks in a
 * fixed order. onCreateView registers a DestroyComponentObserver, inflates getLayoutId into the
 * root, optionally pads it for the status bar, then calls initView, bindViews and initData,
 * marking the view created before initData. lazyLoad runs only on the first onResume. A
 * PermissionHelper is made on demand and shared with the hosting BaseActivity.
 */
package com.velnovio.framework.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.velnovio.base.observers.DestroyComponentObserver;
import com.velnovio.framework.activity.BaseActivity;
import com.velnovio.utils.PermissionHelper;
import com.velnovio.utils.statusbar.StatusBarUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Description 通用fragment.
 */
public abstract class BaseFragment extends Fragment implements DestroyComponentObserver.Destroyable {
    protected boolean viewCreated = false;
    protected FrameLayout rootLayout;
    protected Activity activity;
    private PermissionHelper permissionUtils;
    /**
     * Records whether lazyLoad has already run for this fragment instance.
     */
    private AtomicBoolean lazyLoaded = new AtomicBoolean(false);

    protected abstract int getLayoutId();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    public DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    @androidx.annotation.Nullable
    @android.annotation.SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new observer is added each time onCreateView runs.
        getLifecycle().addObserver(new DestroyComponentObserver());

        rootLayout = new FrameLayout(getContext());

        // A layout id of 0 leaves the root empty, for subclasses that build their views in code.
        if (getLayoutId() != 0) {
            // attachToRoot is false, so the container only supplies layout params and the view is
            // added to the root on the next line.
            View layout = inflater.inflate(getLayoutId(), container, false);
            rootLayout.addView(layout);
        }
        if (isStatusBarEnabled()) {
            StatusBarUtils.applyStatusBarPadding(rootLayout);
        }
        // The empty listener makes the root clickable, so taps on empty areas are consumed here
        // instead of reaching views beneath the fragment.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Do nothing
            }
        });

        initView();
        bindViews(rootLayout);
        // Set before initData, so initData already sees isViewCreated return true.
        viewCreated = true;
        initData();
        return rootLayout;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Later resumes skip this; by the first onResume, onCreateView has already run, so views
        // are bound.
        if (!lazyLoaded.get()) {
            lazyLoad();
            lazyLoaded.set(true);
        }
    }

    protected abstract void initData();

    /**
     * 视图是否已经被创建
     */
    public boolean isViewCreated() {
        return viewCreated;
    }

    protected void initView() {

    }

    public <T extends View> T findView(int viewId) {
        return rootLayout.findViewById(viewId);
    }

    public void lazyLoad() {
    }

    /**
     * Called when the page this fragment fills is switched to.
     */
    public void onPageShown() {
    }

    public abstract void setupListeners();

    protected abstract void bindViews(View rootView);

    //重置状态栏颜色
    public void setStatusBarColor(int color) {
        // When the root is padded for the status bar, the root's background is colored; otherwise
        // StatusBarUtils colors the activity's status bar.
        if (isStatusBarEnabled()) {
            rootLayout.setBackgroundColor(color);
        } else {
            StatusBarUtils.setColor(getActivity(), color);
        }
    }

    public PermissionHelper getPermissionUtils() {
        if (permissionUtils == null) {
            // The helper is also handed to the activity, so both return the same instance. The
            // host activity must be a BaseActivity, or the cast throws.
            permissionUtils = new PermissionHelper(getActivity());
            ((BaseActivity) getActivity()).setPermissionUtils(permissionUtils);
        }
        return permissionUtils;
    }

    public int getScreenWidth() {
        // Width in pixels, taken from the current context's display metrics.
        return getDisplayMetrics(getContext()).widthPixels;
    }

    public int getScreenHeight() {
        return getDisplayMetrics(getContext()).heightPixels;
    }

    @Override
    public void destroy() {

    }

    protected boolean isStatusBarEnabled() {
        return true;
    }

}
