/*
 * Writes uid and msg into data. A null msg goes out as JSON null, as Gson's addProperty does.
 */
package com.common.entity.protomsg;

import com.google.gson.JsonObject;

/**
 * Message type 1.
 */
public class CwChatMsg extends ProtoMsgBase {
    public int uid;
    public String msg;

    @Override
    public int getMsgType() {
        return 1;
    }

    @Override
    protected void encodeTo(JsonObject obj) {
        obj.addProperty("uid", uid);
        obj.addProperty("msg", msg);
    }
}
