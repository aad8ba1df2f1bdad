/*
 * Bridges ToastService onto five differently shaped abstract methods: every ToastService call is a
 * default here, so an implementation writes only the five. showText is never reached through these
 * defaults and must be called directly.
 */
package com.velnovio.proxy;

import android.content.Context;

/**
 * The toast service as AppProxies implements it; it is registered under ToastService, whose
 * members map onto these.
 */
public interface ToastProvider extends ToastService {
    void showText(Context context, String content, int duration, boolean center);

    void showResText(Context context, int resId, int gravity, int duration);

    void showMessage(Context context, String message, int duration);

    void showResId(Context context, int resId, int duration);

    void showMessageFull(Context context, String message, int duration, int gravity);

    @Override
    default void showToast(Context context, String message, int duration) {
        showMessage(context, message, duration);
    }

    @Override
    default void showToast(Context context, int resId, int duration, int gravity) {
        // The resource overloads pass gravity before duration, matching showResText's parameter
        // order rather than the caller's.
        showResText(context, resId, gravity, duration);
    }

    @Override
    default void showMessage(Context context, String message, int duration, int gravity) {
        showMessageFull(context, message, duration, gravity);
    }

    /**
     * showTip and the resource showToast behave identically, both ending in showResText.
     */
    @Override
    default void showTip(Context context, int resId, int duration, int gravity) {
        showResText(context, resId, gravity, duration);
    }

    /**
     * showGravityToast and the four-argument showMessage both end in showMessageFull.
     */
    @Override
    default void showGravityToast(Context context, String message, int duration, int gravity) {
        showMessageFull(context, message, duration, gravity);
    }
}
