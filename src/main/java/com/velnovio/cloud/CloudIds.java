/*
 * Constant aliases of R view ids for the upload progress dialog, the cloud tab and its list rows.
 */
package com.velnovio.cloud;

import com.huomiao.ameeting.R;

/**
 * View ids of the cloud pages (the upload dialog, the cloud tab).
 */
public class CloudIds {
    public static final int progressLayout = R.id.cloud_progress_layout;
    public static final int resultLayout = R.id.cloud_result_layout;
    public static final int progressBar = R.id.cloud_progress_bar;
    public static final int progressText = R.id.cloud_progress_text;
    public static final int statusText = R.id.cloud_status_text;
    public static final int messageText = R.id.cloud_message_text;
    public static final int iconView = R.id.cloud_icon_view;
    public static final int uploadButton = R.id.cloud_upload;
    public static final int fileList = R.id.cloud_file_list;
    /**
     * fileName is the text view id that the tab's ArrayAdapter writes each file name into.
     */
    public static final int fileName = R.id.cloud_file_name;
}
