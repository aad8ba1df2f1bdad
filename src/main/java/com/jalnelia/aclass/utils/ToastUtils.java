/*
 * Thin wrappers around Toast that all end in showText or showWithGravity. The many overloads
 * differ only in whether they take a string resource or text, a gravity and a duration. Every path
 * returns quietly on a null context before any resource lookup, and resource ids are resolved with
 * context.getString at call time.
 */
package com.jalnelia.aclass.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toasts placed on the screen.
 */
public class ToastUtils {

    /**
     * xOffset and yOffset shift the toast, in pixels, from the spot that gravity picks.
     */
    public static void showWithGravity(Context context, String text, int duration, int gravity, int xOffset, int yOffset) {
        if (context == null) {
            return;
        }
        Toast toast = Toast.makeText(context, text, duration);
        toast.setGravity(gravity, xOffset, yOffset);
        toast.show();
    }

    public static void showText(Context context, String text, int duration) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, text, duration).show();
    }

    public static void show(Context context, int resId) {
        if (context == null) {
            return;
        }
        // The null check above has to come before getString, which would otherwise throw on a null
        // context.
        showText(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String text) {
        // A null context is handled inside showText.
        showText(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String text, int duration) {
        showText(context, text, duration);
    }

    public static void showToast(Context context, int resId, int duration) {
        showToastRes(context, resId, duration);
    }

    public static void showToastRes(Context context, int resId, int duration) {
        if (context == null) {
            return;
        }
        showText(context, context.getString(resId), duration);
    }

    public static void showRes(Context context, int resId, int duration, int gravity) {
        if (context == null) {
            return;
        }
        showWithGravity(context, context.getString(resId), duration, gravity, 0, 0);
    }

    /**
     * A toast, in the middle of the screen when center is set.
     */
    public static void showText(Context context, String text, int duration, boolean center) {
        // Gravity.CENTER with zero offsets; otherwise the toast keeps the system's default
        // position.
        if (center) {
            showWithGravity(context, text, duration, Gravity.CENTER, 0, 0);
        } else {
            showText(context, text, duration);
        }
    }

    public static void showResText(Context context, int resId, int gravity, int duration) {
        // The argument order differs: here gravity comes before duration, the reverse of showRes.
        showRes(context, resId, duration, gravity);
    }

    public static void showMessage(Context context, String message, int duration) {
        showText(context, message, duration);
    }

    public static void showResId(Context context, int resId, int duration) {
        if (context == null) {
            return;
        }
        showText(context, context.getString(resId), duration);
    }

    public static void showMessageFull(Context context, String message, int duration, int gravity) {
        // There is no null check here because showWithGravity does it.
        showWithGravity(context, message, duration, gravity, 0, 0);
    }
}
