/*
 * Reads the battery charge and the charging flag straight from the BatteryManager system service
 * on every call, caching nothing.
 */
package com.velnovio.base.utils;

import android.content.Context;
import android.os.BatteryManager;

/**
 * The device's battery level and charging state.
 */
public class BatteryUtils {

    /**
     * Percent, 0 to 100.
     */
    public static int getBatteryLevel(Context context) {
        BatteryManager manager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        return manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    public static boolean isCharging(Context context) {
        BatteryManager manager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // BatteryManager.isCharging exists from API level 23, getIntProperty from API level 21.
        return manager.isCharging();
    }
}
