/*
 * Writes is_on as a JSON boolean and time_in_seconds as a number, both from public fields under
 * their own names.
 */
package com.common.entity.protomsg;

import com.google.gson.JsonObject;

/**
 * Message type 10.
 */
public class CwRotateStageState extends ProtoMsgBase {
    public boolean is_on;
    public int time_in_seconds;

    @Override
    public int getMsgType() {
        return 10;
    }

    @Override
    protected void encodeTo(JsonObject obj) {
        obj.addProperty("is_on", is_on);
        obj.addProperty("time_in_seconds", time_in_seconds);
    }
}
