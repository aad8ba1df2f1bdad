/*
 * Checks and requests runtime permissions for the activity it is built with. Answers come back
 * three ways: through a Consumer for the fragment storage request, through a PermissionX callback
 * for Bluetooth, or through the host's onRequestPermissionsResult. That last path must hand its
 * arrays to handlePermissionsResult, which collapses them into one boolean and lets
 * handlePermissionResult run either the granted or the denied Runnable.
 */
package com.velnovio.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.permissionx.guolindev.PermissionX;
import com.velnovio.base.extensions.FragmentsKt;

/**
 * Runtime permission requests of one activity.
 */
public class PermissionHelper {

    protected final Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    private boolean granted(String permission) {
        // True only for PERMISSION_GRANTED; a denied or never-requested permission returns false.
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasCameraPermission() {
        return granted(Manifest.permission.CAMERA);
    }

    public boolean hasStoragePermission() {
        return granted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Asks for storage from a page; the callback gets whether it was granted.
     */
    public void requestStoragePermission(Fragment fragment, Consumer<Boolean> callback) {
        FragmentsKt.requestPermission(fragment, Manifest.permission.WRITE_EXTERNAL_STORAGE, callback);
    }

    /**
     * The storage permission (the about page's hidden asset copy needs it).
     */
    public boolean hasPermission() {
        return hasStoragePermission();
    }

    /**
     * Asks for storage from a page; the answer comes to its onRequestPermissionsResult with request
     * code 1015.
     */
    public void requestPermission(Fragment fragment) {
        fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1015);
    }

    public void handlePermissionResult(Boolean granted, Runnable onGranted, Runnable onDenied) {
        // Boolean.TRUE.equals treats null like false, so a null result runs onDenied.
        if (Boolean.TRUE.equals(granted)) {
            onGranted.run();
        } else {
            onDenied.run();
        }
    }

    /**
     * Asks for storage from an activity; the answer comes to its onRequestPermissionsResult with
     * request code 1015.
     */
    public void requestStoragePermission() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1015);
    }

    /**
     * Before Android 12 the Bluetooth headset needs no runtime permission.
     */
    public void requestBluetoothPermission(Runnable onGranted, Runnable onDenied) {
        // An already granted permission also skips the request, and onGranted then runs
        // synchronously on the caller's thread.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || granted(Manifest.permission.BLUETOOTH_CONNECT)) {
            onGranted.run();
            return;
        }
        // The activity must be a FragmentActivity or this cast throws ClassCastException;
        // PermissionX needs one to host its request.
        PermissionX.init((FragmentActivity) activity)
                .permissions(Manifest.permission.BLUETOOTH_CONNECT)
                .request((allGranted, grantedList, deniedList) -> {
                    // Exactly one of the two Runnables runs, and only after the user answers.
                    if (allGranted) {
                        onGranted.run();
                    } else {
                        onDenied.run();
                    }
                });
    }

    /**
     * Granted only when every asked permission was.
     */
    public void handlePermissionsResult(int requestCode, String[] permissions, int[] grantResults, Runnable onGranted, Runnable onDenied) {
        // Starting from length > 0 makes an empty result array, which Android returns for an
        // interrupted request, count as denied.
        boolean all = grantResults.length > 0;
        for (int result : grantResults) {
            // A single denied entry turns the result false; for example {GRANTED, DENIED} runs
            // onDenied.
            all &= result == PackageManager.PERMISSION_GRANTED;
        }
        handlePermissionResult(all, onGranted, onDenied);
    }

    /**
     * The app's page in the system settings, where the user can grant what was refused.
     */
    public void openAppSettings() {
        // The URI reads package:<this app's package name>, which selects this app's details
        // screen.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        // No result comes back from this screen; a change the user makes there is seen only by a
        // later granted check.
        activity.startActivity(intent);
    }
}
