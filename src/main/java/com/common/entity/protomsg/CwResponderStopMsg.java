/*
 * Writes student and uid under their own names. Both are private, with getters and no setters.
 */
package com.common.entity.protomsg;

import com.google.gson.JsonObject;

/**
 * Message type 23.
 */
public class CwResponderStopMsg extends ProtoMsgBase {
    private int student;
    private int uid;

    @Override
    public int getMsgType() {
        return 23;
    }

    @Override
    protected void encodeTo(JsonObject obj) {
        obj.addProperty("student", student);
        obj.addProperty("uid", uid);
    }

    public int getStudent() {
        return student;
    }

    public int getUid() {
        return uid;
    }
}
