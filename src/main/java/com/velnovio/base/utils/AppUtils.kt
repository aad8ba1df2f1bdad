/*
 * Looks up the running app's own package; getPackageInfo passes flags 0, so only the basic package
 * info is filled.
 */
package com.velnovio.base.utils

import android.content.Context
import android.content.pm.PackageInfo

/**
 * The app's own package facts.
 */
object AppUtils {

    @JvmStatic
    fun getPackageInfo(context: Context): PackageInfo {
        return context.packageManager.getPackageInfo(context.packageName, 0)
    }

    @JvmStatic
    fun getPackageName(context: Context): String {
        return context.packageName
    }
}
