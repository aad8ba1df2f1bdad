/*
 * Holds one public uid, which is written into data under that key.
 */
package com.common.entity.protomsg;

import com.google.gson.JsonObject;

/**
 * Message type 8.
 */
public class CwEchoMsg extends ProtoMsgBase {
    public int uid;

    @Override
    public int getMsgType() {
        return 8;
    }

    @Override
    protected void encodeTo(JsonObject obj) {
        obj.addProperty("uid", uid);
    }
}
