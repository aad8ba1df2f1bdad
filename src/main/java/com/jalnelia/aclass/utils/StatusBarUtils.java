package com.jalnelia.aclass.utils;

import android.app.Activity;

/**
 * The main screen's status bar: see-through (pages pad themselves below it) with dark text.
 */
public class StatusBarUtils {

    public static void init(Activity activity) {
        com.velnovio.utils.statusbar.StatusBarUtils.setTranslucent(activity);
    }

    public static void apply(Activity activity) {
        com.velnovio.utils.statusbar.StatusBarUtils.setDarkText(activity, true);
    }
}
