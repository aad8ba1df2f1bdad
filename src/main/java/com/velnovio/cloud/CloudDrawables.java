/*
 * Constant aliases of the success and failure upload icons in the app's R class.
 */
package com.velnovio.cloud;

import com.huomiao.ameeting.R;

/**
 * Icons of the upload result screen.
 */
public class CloudDrawables {
    public static final int successIcon = R.drawable.cloud_upload_success;
    public static final int failureIcon = R.drawable.cloud_upload_failure;
}
