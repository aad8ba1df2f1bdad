/*
 * Holds one public int, max_id, which is written into data under the same name.
 */
package com.common.entity.protomsg;

import com.google.gson.JsonObject;

/**
 * Message type 6.
 */
public class CwGlobalStateMsg extends ProtoMsgBase {
    public int max_id;

    @Override
    public int getMsgType() {
        return 6;
    }

    @Override
    protected void encodeTo(JsonObject obj) {
        obj.addProperty("max_id", max_id);
    }
}
