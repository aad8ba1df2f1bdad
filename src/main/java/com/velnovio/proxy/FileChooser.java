/*
 * Contract for opening a system file picker from either a Context or a Fragment, with each launch
 * handing its ActivityResult to the supplied callback. parseUris and parsePaths pull the chosen
 * items out of a returned Intent as Uris or as path strings. isSupportedMime checks a MIME type
 * string. The multiple flag and requestCode are passed through to the implementation.
 */
package com.velnovio.proxy;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.fragment.app.Fragment;

public interface FileChooser {
    void launchPicker(Context context, int requestCode, boolean multiple, androidx.activity.result.ActivityResultCallback<ActivityResult> result);
    void launchPickerFromFragment(Fragment fragment, int requestCode, boolean multiple, androidx.activity.result.ActivityResultCallback<ActivityResult> result);
    void openFilePicker(Context context, androidx.activity.result.ActivityResultCallback<ActivityResult> callback);
    void openChooserFromFragment(Fragment fragment, androidx.activity.result.ActivityResultCallback<ActivityResult> callback);
    Uri[] parseUris(Context context, Intent intent);
    String[] parsePaths(Context context, Intent intent);
    boolean isSupportedMime(String mimeType);
}
