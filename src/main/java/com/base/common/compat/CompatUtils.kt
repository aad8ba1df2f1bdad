/*
 * Judges a device by the VM's heap limit alone; compat mode is simply the inverse of low end.
 */
package com.base.common.compat

/**
 * Device capability checks.
 */
object CompatUtils {

    /**
     * A device whose app heap is 128 MB or less counts as low end.
     */
    fun isLowEnd(): Boolean {
        // 128L keeps the product a Long of 134,217,728 bytes; maxMemory is the heap ceiling, not
        // the free memory.
        return Runtime.getRuntime().maxMemory() <= 128L * 1024 * 1024
    }

    /**
     * Compat mode: the device is up to the page adaptations (not low end), as CompatChecker says.
     */
    fun isCompatMode(): Boolean = !isLowEnd()
}
