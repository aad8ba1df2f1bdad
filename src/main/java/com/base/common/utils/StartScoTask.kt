/*
 * Starts Bluetooth SCO when run; a null manager does nothing.
 */
package com.base.common.utils

import android.media.AudioManager

class StartScoTask(private val audioManager: AudioManager?) : Runnable {

    override fun run() {
        audioManager?.startBluetoothSco()
    }
}
