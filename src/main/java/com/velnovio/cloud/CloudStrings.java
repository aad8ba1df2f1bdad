/*
 * Aliases of R string ids for upload results, upload progress, file checks and unsupported files.
 */
package com.velnovio.cloud;

import com.huomiao.ameeting.R;

/**
 * Strings of the cloud pages.
 */
public class CloudStrings {
    public static final int successMessage = R.string.cloud_upload_success;
    public static final int defaultErrorMessage = R.string.cloud_upload_failed;
    public static final int uploadingFormat = R.string.cloud_uploading_format;
    public static final int uploadingText = R.string.cloud_uploading;
    public static final int emptyFileMessage = R.string.cloud_empty_file;
    public static final int fileNameTooLong = R.string.cloud_file_name_too_long;
    /**
     * notSupported is the toast CloudOpener shows for a file kind it cannot open.
     */
    public static final int notSupported = R.string.str_not_support_file;
}
