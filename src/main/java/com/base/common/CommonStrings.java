/*
 * Re-exports three string resource ids from the app's R class; openFailed is pdf_open_failed.
 */
package com.base.common;

import com.huomiao.ameeting.R;

/**
 * Shared string resources.
 */
public class CommonStrings {
    public static final int ALL_STATE_OPEN_TIP = R.string.all_state_open_tip;
    public static final int ALL_STATE_CLOSE_TIP = R.string.all_state_close_tip;
    public static final int openFailed = R.string.pdf_open_failed;
}
