/*
 * Holds one public uid, which is set directly and written into data under that key.
 */
package com.common.entity.protomsg;

import com.google.gson.JsonObject;

/**
 * Message type 2.
 */
public class CwHandupMsg extends ProtoMsgBase {
    public int uid;

    @Override
    public int getMsgType() {
        return 2;
    }

    @Override
    protected void encodeTo(JsonObject obj) {
        obj.addProperty("uid", uid);
    }
}
