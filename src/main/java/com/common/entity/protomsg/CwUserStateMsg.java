/*
 * Writes the public ints uid and state into data under their own names.
 */
package com.common.entity.protomsg;

import com.google.gson.JsonObject;

/**
 * Message type 43.
 */
public class CwUserStateMsg extends ProtoMsgBase {
    public int uid;
    /**
     * 1 away from the class, 0 back.
     */
    public int state;

    @Override
    public int getMsgType() {
        return 43;
    }

    @Override
    protected void encodeTo(JsonObject obj) {
        obj.addProperty("uid", uid);
        obj.addProperty("state", state);
    }
}
