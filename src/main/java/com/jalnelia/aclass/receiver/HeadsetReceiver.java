package com.jalnelia.aclass.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.base.common.utils.AudioRouteUtils;

/**
 * 耳机插拔、蓝牙耳机连接变化时重新选择声音输出 (有线耳机优先, 其次蓝牙, 否则扬声器)
 */
public class HeadsetReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AudioRouteUtils.INSTANCE.updateAudioRoute(context);
    }
}
