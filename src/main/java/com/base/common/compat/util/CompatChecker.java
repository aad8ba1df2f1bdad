/*
 * Java entry to CompatUtils: true when the device is not low end, the same answer isCompatMode
 * gives.
 */
package com.base.common.compat.util;

import com.base.common.compat.CompatUtils;

/**
 * Whether this device is up to the page adaptations (not a low-end device).
 */
public class CompatChecker {
    public static boolean isCompatible() {
        return !CompatUtils.INSTANCE.isLowEnd();
    }
}
