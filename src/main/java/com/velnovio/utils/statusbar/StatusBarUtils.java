/*
 * Reads the status bar height from the platform's dimension resource and adjusts the activity
 * window's status bar. setTranslucent pairs a fullscreen layout with a transparent colour, and
 * applyStatusBarPadding then keeps views from sliding under the bar.
 */
package com.velnovio.utils.statusbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colour, translucency and the padding that keeps content below it.
 */
public class StatusBarUtils {

    public static int getStatusBarHeight(View view) {
        // getIdentifier returns 0 when the resource does not exist, so the height falls back to 0.
        int resId = view.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? view.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * Pads the view's top by the status bar height, for content drawn under a translucent bar.
     */
    public static void applyStatusBarPadding(View view) {
        // Replaces the top padding instead of adding to it, so calling it twice does not double
        // the gap.
        view.setPadding(view.getPaddingLeft(), getStatusBarHeight(view), view.getPaddingRight(), view.getPaddingBottom());
    }

    public static void fitStatusBar(View view) {
        view.setFitsSystemWindows(true);
    }

    public static void setColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // A translucent-status flag would override the colour, and the
        // draws-system-bar-backgrounds flag is needed for setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    public static void setTranslucent(Activity activity) {
        Window window = activity.getWindow();
        // Lets the layout extend under the status bar while keeping insets stable as system bars
        // show and hide.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setColor(activity, Color.TRANSPARENT);
    }

    public static void setDarkText(Activity activity, boolean dark) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // The light-status-bar flag gives dark icons; every other existing flag is kept unchanged.
        decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
