/*
 * Aliases of the layout ids for the upload progress dialog, the cloud drive tab and each row of
 * its file list.
 */
package com.velnovio.cloud;

import com.huomiao.ameeting.R;

/**
 * Layouts of the cloud pages.
 */
public class CloudLayouts {
    public static final int dialogUploadProgress = R.layout.dialog_upload_progress;
    public static final int cloudDrive = R.layout.fragment_cloud_drive;
    public static final int fileItem = R.layout.item_cloud_file;
}
