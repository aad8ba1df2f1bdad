/*
 * Kotlin one-argument function holding a dialog and the file being uploaded. When invoked, it
 * casts its argument to ResultBuilder and hands it with the file to the dialog's
 * attachResultBuilder.
 */
package com.velnovio.cloud.fragment;

import com.velnovio.data_module.ResultBuilder;

import java.io.File;

import kotlin.jvm.functions.Function1;

public final class UploadResultCallback implements Function1 {
    public final UploadProgressDialog uploadDialog;
    public final File file;

    public UploadResultCallback(UploadProgressDialog uploadDialog, File file) {
        this.uploadDialog = uploadDialog;
        this.file = file;
    }

    @Override
    public final Object invoke(Object o) {
        return uploadDialog.attachResultBuilder(file, (ResultBuilder) o);
    }
}
