/*
 * Holds four public ints, cw_id, element_id, flag and value, and writes each into data under its
 * own name in that order.
 */
package com.common.entity.protomsg;

import com.google.gson.JsonObject;

/**
 * Message type 30.
 */
public class CwPPTCtrlMsg extends ProtoMsgBase {
    public int cw_id;
    public int element_id;
    public int flag;
    public int value;

    @Override
    public int getMsgType() {
        return 30;
    }

    @Override
    protected void encodeTo(JsonObject obj) {
        obj.addProperty("cw_id", cw_id);
        obj.addProperty("element_id", element_id);
        obj.addProperty("flag", flag);
        obj.addProperty("value", value);
    }
}
