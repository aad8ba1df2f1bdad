/*
 * Writes time under the same key. The field is private and can only be read through getTime; there
 * is no setter.
 */
package com.common.entity.protomsg;

import com.google.gson.JsonObject;

/**
 * Message type 24.
 */
public class CwCountDownTimerMsg extends ProtoMsgBase {
    private int time;

    @Override
    public int getMsgType() {
        return 24;
    }

    @Override
    protected void encodeTo(JsonObject obj) {
        obj.addProperty("time", time);
    }

    public int getTime() {
        return time;
    }
}
