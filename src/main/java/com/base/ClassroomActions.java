package com.base;

import com.common.entity.protomsg.CwPageStateMsg;
import com.common.entity.protomsg.ProtoMsgCodec;
import com.google.gson.JsonObject;
import com.jalnelia.rtc.youke.VideoLog;
import com.jalnelia.rtc.youke.WenbaYoukeSdk;

/**
 * What a user does to a board object, sent to the class through the engine's key-value store
 * under the object's key: an update stores the object's new state on its page, a removal (or
 * closing a media object) deletes the key, which removes it everywhere.
 */
public class ClassroomActions {
    private static final String TAG = "ClassroomActions";
    private static final ClassroomActions instance = new ClassroomActions();

    public static ClassroomActions getInstance() {
        return instance;
    }

    public void updateObject(CwPageStateMsg.DetailBoard board, int cwId) {
        CwPageStateMsg msg = new CwPageStateMsg();
        msg.cw_cmd_type = 1;
        msg.cw_id = cwId;
        msg.detailBoard = board;
        JsonObject json = new JsonObject();
        try {
            ProtoMsgCodec.encodeTo(msg, json);
            byte[] data = json.toString().getBytes();
            WenbaYoukeSdk.getInstance().setKv(board.getKey(), data, data.length);
        } catch (Exception e) {
            VideoLog.logWarn(TAG, "updateObject failed: " + e.getMessage());
        }
    }

    public void removeObject(CwPageStateMsg.DetailBoard board, int cwId) {
        VideoLog.logInfo(TAG, "removeObject " + board.object_id + " on page " + cwId);
        WenbaYoukeSdk.getInstance().deleteObject(board.getKey());
    }

    public void closeMedia(CwPageStateMsg.DetailBoard board, int cwId) {
        removeObject(board, cwId);
    }
}
