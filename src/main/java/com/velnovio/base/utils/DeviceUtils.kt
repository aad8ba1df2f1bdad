/*
 * Gives the device model name from Build.MODEL, or an empty string if that is null.
 */
package com.velnovio.base.utils

import android.os.Build

class DeviceUtils {
    companion object {
        /**
         * 设备型号, 如 "Redmi 8A"
         */
        fun getModel(): String = Build.MODEL ?: ""
    }
}
