/*
 * Stand-in for the file picker LFilePicker (com.leon:lfilepickerlibrary, not served by Maven
 * Central). The library opens its own file list starting at the given folder; this stand-in opens
 * the system's file chooser under the title, for a result with the request code, and puts the
 * start folder in the request as "path". With a callback, the result goes to it instead.
 */
package com.leon.lfilepickerlibrary;

import android.app.Activity;
import android.content.Intent;

public class LFilePicker {
    private Activity activity;
    private int requestCode;
    private String title;
    private String startPath;
    private int maxNum;
    private boolean multiple = true;

    public LFilePicker withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public LFilePicker withSupportFragment(androidx.fragment.app.Fragment fragment) {
        this.activity = fragment.requireActivity();
        return this;
    }

    public LFilePicker withMaxNum(int maxNum) {
        this.maxNum = maxNum;
        return this;
    }

    public LFilePicker withMutilyMode(boolean multiple) {
        this.multiple = multiple;
        return this;
    }

    public LFilePicker withRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public LFilePicker withTitle(String title) {
        this.title = title;
        return this;
    }

    public LFilePicker withStartPath(String startPath) {
        this.startPath = startPath;
        return this;
    }

    /**
     * The result comes from the system chooser with the picked content URIs as data, not the
     * library's file paths in the "paths" extra.
     */
    public void start() {
        activity.startActivityForResult(Intent.createChooser(buildIntent(), title), requestCode);
    }

    /**
     * The result goes to the callback, through the activity's result registry.
     */
    public void start(androidx.activity.result.ActivityResultCallback<androidx.activity.result.ActivityResult> callback) {
        androidx.activity.result.ActivityResultLauncher<Intent>[] launcher = new androidx.activity.result.ActivityResultLauncher[1];
        launcher[0] = ((androidx.activity.ComponentActivity) activity).getActivityResultRegistry().register(
                "lfilepicker_" + System.nanoTime(), new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), result -> {
                    launcher[0].unregister();
                    if (callback != null) {
                        callback.onActivityResult(result);
                    }
                });
        launcher[0].launch(Intent.createChooser(buildIntent(), title));
    }

    private Intent buildIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra("path", startPath);
        // maxNum matters here only at 1, which turns off multiple choice; unlike the library, no
        // larger limit is enforced.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple && maxNum != 1);
        return intent;
    }
}
