/*
 * Shows one ARouter fragment route inside a blank full-screen activity. start, open and
 * openWithArgs all build an intent that carries the route string and an optional argument bundle;
 * onCreate builds the fragment from that route and places it in a FrameLayout.
 */
package com.base.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.velnovio.framework.activity.BaseActivity;

/**
 * Hosts one routed fragment full screen: the fragment route and its arguments come in the intent.
 */
public class SingleFragmentActivity extends BaseActivity {

    public static final String EXTRA_ROUTE = "fragment_route";
    public static final String EXTRA_ARGS = "fragment_args";

    public static void start(Context context, String route) {
        start(context, route, null);
    }

    public static void start(Context context, String route, Bundle args) {
        Intent intent = new Intent(context, SingleFragmentActivity.class);
        intent.putExtra(EXTRA_ROUTE, route);
        intent.putExtra(EXTRA_ARGS, args);
        context.startActivity(intent);
    }

    public static void openWithArgs(Context context, String route, Bundle args) {
        start(context, route, args);
    }

    public static void open(Context context, String route) {
        start(context, route, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The container needs an id for the fragment transaction to target, and the framework id
        // widget_frame is reused for it.
        container.setId(android.R.id.widget_frame);
        setContentView(container);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            Bundle args = getIntent().getBundleExtra(EXTRA_ARGS);
            // The route must resolve to a Fragment; any other target fails this cast.
            Fragment fragment = (Fragment) ARouter.getInstance()
                    .build(getIntent().getStringExtra(EXTRA_ROUTE)).navigation();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.widget_frame, fragment).commit();
        }
    }
}
