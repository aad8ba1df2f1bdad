/*
 * Alias of the full-screen theme id for cloud dialogs.
 */
package com.velnovio.cloud;

import com.huomiao.ameeting.R;

/**
 * Themes of the cloud dialogs.
 */
public class CloudStyles {
    public static final int fullScreenDialogStyle = R.style.CloudFullScreenDialog;
}
