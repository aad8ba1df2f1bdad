/*
 * Abstract click listener; onClick passes each click straight to onClicked, which subclasses
 * implement.
 */
package com.base.utils;

import android.view.View;

/**
 * A click listener whose subclasses handle the click in onClicked.
 */
public abstract class BaseClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        onClicked(v);
    }

    protected abstract void onClicked(View v);
}
