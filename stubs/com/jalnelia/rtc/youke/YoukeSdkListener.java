/*
 * Stand-in for the classroom RTC engine's callback class (native SDK, not served anywhere). The
 * engine calls these on the main thread; every callback does nothing unless overridden.
 */
package com.jalnelia.rtc.youke;

public abstract class YoukeSdkListener {

    /**
     * result 0 entered; role and state are the own member's, settingFlags the room settings.
     */
    public void onEnterRoomResult(int result, int role, int state, int settingFlags, int groupState) {
    }

    /**
     * properties holds the member's nick name.
     */
    public void onUserEnter(int uid, int state, int role, byte[] properties, int groupId, String groupName) {
    }

    public void onUserLeave(int uid, int role, int status, byte[] properties) {
    }

    public void onUserStateNotify(int[] uids, int[] states) {
    }

    public void onUserStateChanged(int uid, int state) {
    }

    public void onSettingNotify(int type, int settingFlags, int extra) {
    }

    public void onInterruptBegin() {
    }

    public void onInterruptEnd() {
    }

    public void onConnectVideoServer(int res) {
    }

    public void onDisconnectVideoServer(int code) {
    }

    public void onWhiteboardData(int type, int uid, byte[] data) {
    }

    public void onWhiteboardCmd(int type, byte[] data) {
    }

    public void onOpenLocalMic() {
    }

    public void onCloseLocalMic() {
    }

    public void onAudioNoPermission() {
    }

    public void onRoomLocked() {
    }

    public void onStartVideoRecord(int type, int res) {
    }

    public void onStopVideoRecord(int res) {
    }

    /**
     * type 0 an object-id range [base, limit), type 1 a single id, base.
     */
    public void onAtomicIdNotify(int type, int base, int limit) {
    }

    public void onClassOver() {
    }

    /**
     * type 1 set, 2 deleted.
     */
    public void onKvOpNotify(int type, int keyId, byte[] content) {
    }

    /**
     * status 1 for each stored key on entering, then 2 once with key 0 when all are delivered.
     */
    public void onKvSyncNotify(int status, int keyId, byte[] content) {
    }

    public void onDisconnect() {
    }

    /**
     * 0 reconnecting, anything else reconnected.
     */
    public void onReconnectNotify(int reconnecting) {
    }

    /**
     * pic 0 the member's camera, 1 screen share.
     */
    public void onVchStartPlay(int pic, int uid) {
    }

    public void onVchStopPlay(int pic, int uid) {
    }

    public void onError(int code) {
    }

    /**
     * JSON {"rtt": ms, "loss": percent}.
     */
    public void onNetworkStats(String stats) {
    }

    /**
     * reason 2 removed by the teacher, 3 signed in elsewhere; message is the text to show.
     */
    public void onKickout(int reason, byte[] message) {
    }

    public void onChatMessage(int srcUid, int realSrcUid, int type, byte[] data, int sessionId) {
    }

    public void onCtrlMessage(int srcUid, int realSrcUid, int type, byte[] data) {
    }

    public void onReplayStateChanged(int state) {
    }

    public void onReplayStatus(int status) {
    }

    /**
     * progress in percent, time the position in milliseconds; -1 while loading.
     */
    public void onReplayProgress(int progress, long time) {
    }

    public void onReplayEnd() {
    }

    public void onBlobData(int srcUid, int srcDataType, int code, byte[] blobData) {
    }

    public void onHardwareEncode(int width, int height, int realSize, int power, int stage) {
    }

    public void onCallStateChanged(int callType) {
    }

    public void onLiveStateChanged(int state) {
    }
}
