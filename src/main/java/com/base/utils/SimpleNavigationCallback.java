package com.base.utils;

import com.alibaba.android.arouter.facade.callback.NavCallback;

/**
 * Navigation callback for callers that only care about arrival.
 */
public abstract class SimpleNavigationCallback extends NavCallback {
}
