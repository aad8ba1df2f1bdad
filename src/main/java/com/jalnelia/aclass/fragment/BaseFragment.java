/*
 * Base fragment for this package: it keeps the attaching context as hostActivity, sets a paused
 * flag in onCreate, onPause and onResume, and routes bindViews to an empty initViews hook. The
 * cast in onAttach means the host must be a framework BaseActivity, or attaching throws
 * ClassCastException. Subclasses that override bindViews without calling super skip initViews.
 */
package com.jalnelia.aclass.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

public abstract class BaseFragment extends com.velnovio.framework.fragment.BaseFragment {
    protected final String simpleName = getClass().getSimpleName();
    protected com.velnovio.framework.activity.BaseActivity hostActivity;
    /**
     * True after onPause until the next onResume; set false in onCreate.
     */
    protected boolean paused;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = (com.velnovio.framework.activity.BaseActivity) context;
    }

    /**
     * Subclasses set up their views here, once the layout is inflated.
     */
    protected void initViews(View view) {
    }

    @Override
    protected void bindViews(View rootView) {
        initViews(rootView);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void setupListeners() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }
}
