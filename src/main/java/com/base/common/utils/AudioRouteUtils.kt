/*
 * Chooses where call-style audio plays, using the system AudioManager: a Bluetooth headset over
 * SCO, a wired headset or the speakerphone. updateAudioRoute gives a wired headset priority and
 * otherwise hands off to selectAudioRoute. selectAudioRoute checks for an adapter, whether it is
 * enabled and whether the headset profile is connected, then calls startBluetoothHeadset or
 * stopBluetoothHeadset and logs the resulting flags. Starting sets communication mode and the SCO
 * flag, turns the speaker off and posts a StartScoTask to the main looper 200 ms later. Stopping
 * ends SCO and turns the speaker back on.
 */
package com.base.common.utils

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.media.AudioManager
import android.os.Handler
import android.os.Looper

import com.velnovio.base.log.DebugLog

object AudioRouteUtils {

    fun selectAudioRoute(context: Context?) {
        // A null adapter means the device has no Bluetooth, so the branch below falls back to the
        // speaker.
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        val audioManager = context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        if (bluetoothAdapter == null) {
            stopBluetoothHeadset(audioManager)
            logAudioState(context, "不支持蓝牙")
            return
        }
        if (!bluetoothAdapter.isEnabled) {
            stopBluetoothHeadset(audioManager)
            logAudioState(context, "未打开蓝牙")
            return
        }
        val state = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)
        DebugLog.g(
            "AudioManagerUtils",
            "audioManager?.isBluetoothScoOn:" + (audioManager.isBluetoothScoOn) + ",audioManager?.isBluetoothScoAvailableOffCall:" + (audioManager.isBluetoothScoAvailableOffCall) + ",state:" + state
        )
        if (state == BluetoothProfile.STATE_CONNECTED) {
            startBluetoothHeadset(audioManager)
            logAudioState(context, "蓝牙耳机连接成功")
        } else {
            stopBluetoothHeadset(audioManager)
            logAudioState(context, "蓝牙耳机断开")
        }
    }

    // 设置音频播放
    fun setSpeakerOutput(context: Context?, turnoffSpeaker: Boolean) {
        val audioManager = context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // stopBluetoothHeadset turns the speaker on, so the assignment below must come after it.
        // With SCO on and turnoffSpeaker true, the speaker goes on and then off again.
        if (audioManager.isBluetoothScoOn) {
            stopBluetoothHeadset(audioManager)
        }
        audioManager.isSpeakerphoneOn = !turnoffSpeaker
    }

    // 语音路由选择器（默认播放路由是扬声器，选择后如果在播放其他音频，需要调用此方法，以选择当前正确的路由）
    fun updateAudioRoute(context: Context?) {
        val audioManager = context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // stopBluetoothHeadset leaves the speaker on, and the next line reverses that so sound
        // reaches the wired headset.
        if (audioManager.isWiredHeadsetOn) {
            stopBluetoothHeadset(audioManager)
            audioManager.isSpeakerphoneOn = false
        } else {
            selectAudioRoute(context)
        }
    }

    /**
     * Reads the speaker, wired-headset and SCO flags at call time and logs them after the given
     * tag.
     */
    fun logAudioState(context: Context?, tag: String?) {
        val audioManager = context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        DebugLog.g(
            "AudioManagerUtils",
            tag + "," + "${audioManager.isSpeakerphoneOn}:扬声器"
                + "," + "${audioManager.isWiredHeadsetOn}:有线耳机"
                    + "," + "${audioManager.isBluetoothScoOn}:蓝牙耳机SOC播放"
        )
    }

    /**
     * 连接蓝牙耳机声音播放开关
     */
    fun startBluetoothHeadset(audioManager: AudioManager?) {
        DebugLog.g("AudioManagerUtils", "startBluetoothHeadset")
        audioManager?.mode = AudioManager.MODE_IN_COMMUNICATION
        audioManager?.isBluetoothScoOn = true
        //需要加延时
        Handler(Looper.getMainLooper()).postDelayed(StartScoTask(audioManager), 200)
        // This runs before the delayed task fires, so the speaker is already off when SCO starts.
        // The task always runs on the main thread, whatever thread called this method.
        audioManager?.isSpeakerphoneOn = false
    }

    /**
     * 关闭蓝牙耳机声音播放开关
     */
    fun stopBluetoothHeadset(audioManager: AudioManager?) {
        DebugLog.g("AudioManagerUtils", "stopBluetoothHeadset")
        // Stopping keeps MODE_IN_COMMUNICATION rather than restoring another mode; only the SCO
        // link and the speaker change.
        audioManager?.mode = AudioManager.MODE_IN_COMMUNICATION
        audioManager?.isBluetoothScoOn = false
        audioManager?.stopBluetoothSco()
        audioManager?.isSpeakerphoneOn = true
    }
}
