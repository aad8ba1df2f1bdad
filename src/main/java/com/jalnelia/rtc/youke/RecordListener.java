/*
 * Gathers the six event listener interfaces into one callback type, so the SDK can deliver every
 * kind of event to a single implementer. It also adds raw callbacks that mostly carry an int code
 * with uid, streamId or byte payloads. Meaning is left to the implementer, and implementing this
 * interface requires every method from all parents and here, including the deprecated
 * onLegacyEvent.
 */
package com.jalnelia.rtc.youke;

import com.jalnelia.rtc.event.AudioEventListener;
import com.jalnelia.rtc.event.MessageEventListener;
import com.jalnelia.rtc.event.RoomEventListener;
import com.jalnelia.rtc.event.StreamEventListener;
import com.jalnelia.rtc.event.UserEventListener;
import com.jalnelia.rtc.event.VideoEventListener;

/**
 * SDK 事件回调集合。
 */
public interface RecordListener extends StreamEventListener, UserEventListener, VideoEventListener,
        RoomEventListener, AudioEventListener, MessageEventListener {

    void onMessage(String message);

    void onDataWithTag(int code, int uid, int streamId, byte[] data, int length, String tag);

    void onStats(int code, int first, int second, int third, int fourth);

    void onStateChanged(int code, int first, int second);

    void onStreamData(int code, int uid, int streamId, byte[] data);

    void onUserData(int code, int uid, byte[] data);

    void onCommand(int code, byte[] data);

    void onStarted();

    void onUserListChanged(int[] uids, int[] states);

    void onUserStatus(int uid, int first, int second);

    void onStopped();

    void onResult(int code);

    void onFrameData(int code, int uid, int streamId, byte[] data);

    void onNotice(String notice);

    void onConnected();

    void onCustomData(int code, byte[] data);

    void onVideoData(int code, int uid, int streamId, byte[] data, int length);

    @Deprecated
    void onLegacyEvent(int code, int streamId);

    void onDisconnected();
}
