/*
 * Adapts an UploadProgressDialog into a Kotlin one-argument function that passes each argument to
 * the dialog's onComplete and returns its result.
 */
package com.velnovio.cloud.fragment;

import kotlin.jvm.functions.Function1;

public final class CompletionCallback implements Function1 {
    public final UploadProgressDialog uploadDialog;

    public CompletionCallback(UploadProgressDialog uploadDialog) {
        this.uploadDialog = uploadDialog;
    }

    @Override
    public final Object invoke(Object o) {
        return uploadDialog.onComplete(o);
    }
}
