/*
 * Sets a window's soft-input mode for screens that contain input fields.
 */
package com.base.common.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Window setup for screens with input fields.
 */
public class ActivityUtils {

    /**
     * Keeps the content above the soft keyboard and does not open the keyboard on entry.
     */
    public static void setup(Activity activity) {
        // The mode holds one adjust value and one state value, which are OR-ed together; setting
        // it here replaces any mode declared in the manifest.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
}
