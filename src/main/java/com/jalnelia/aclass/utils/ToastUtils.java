package com.jalnelia.aclass.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts placed on the screen.
 */
public class ToastUtils {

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
        showText(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showRes(Context context, int resId, int duration, int gravity) {
        if (context == null) {
            return;
        }
        showWithGravity(context, context.getString(resId), duration, gravity, 0, 0);
    }
}
