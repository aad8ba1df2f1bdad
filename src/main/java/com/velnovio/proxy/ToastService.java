/*
 * Five toast entry points taking a context and either text or a resource id, with a duration and,
 * for four of them, a gravity.
 */
package com.velnovio.proxy;

import android.content.Context;

/**
 * Toasts (getToastService).
 */
public interface ToastService {
    void showToast(Context context, String message, int duration);

    void showToast(Context context, int resId, int duration, int gravity);

    void showMessage(Context context, String message, int duration, int gravity);

    void showTip(Context context, int resId, int duration, int gravity);

    void showGravityToast(Context context, String message, int duration, int gravity);
}
