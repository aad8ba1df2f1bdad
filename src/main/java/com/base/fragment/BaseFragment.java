/*
 * Base for fragments built from a single layout. The root view is remembered as the padding
 * container only on immersive pages. The destroy hook runs from onDestroy, and onKeyUp does
 * nothing unless the host forwards key events.
 */
package com.base.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.base.common.CommonIds;
import com.velnovio.utils.statusbar.StatusBarUtils;

/**
 * A page built from one layout: initViews binds the views, then applyArguments applies the
 * fragment's arguments. An immersive page draws under the status bar and pads its root by the
 * bar's height. destroy runs when the page goes away; key presses reach onKeyUp when the host
 * passes them on.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Set in onAttach only when the context is an Activity; otherwise it stays null.
     */
    protected Activity mActivity;
    private View paddingContainer;

    protected abstract int getLayoutId();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutId(), container, false);
        // isImmersive is asked before any view exists, so its answer cannot depend on the views.
        if (isImmersive()) {
            paddingContainer = root;
            StatusBarUtils.applyStatusBarPadding(root);
        }
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Runs after initViews so argument values can go straight into the bound views.
        applyArguments();
    }

    protected void initViews(View view) {
    }

    protected void applyArguments() {
    }

    protected boolean isImmersive() {
        return false;
    }

    /**
     * The view padded by the status bar height on an immersive page, else null.
     */
    public View getPaddingContainer() {
        return paddingContainer;
    }

    /**
     * Returns null before the view exists or after it is destroyed. The cast to T is unchecked, so
     * a wrong type fails where the caller assigns the result.
     */
    public <T extends View> T findView(int id) {
        View root = getView();
        return root == null ? null : root.findViewById(id);
    }

    public void setTitle(String title) {
        TextView titleView = findView(CommonIds.title_view);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public int getScreenWidth() {
        // getResources needs the fragment to be attached and throws IllegalStateException
        // otherwise.
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    public void destroy() {
    }

    @Override
    public void onDestroy() {
        // destroy runs before the super call; onDestroyView has already run by this point, so
        // getView returns null here.
        destroy();
        super.onDestroy();
    }
}
