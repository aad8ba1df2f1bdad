/*
 * Writes the tool number as type inside data, where it does not clash with the wire type that
 * getMsgType supplies. It is read through getType.
 */
package com.common.entity.protomsg;

import com.google.gson.JsonObject;

/**
 * Message type 20.
 */
public class CwDestoryMsg extends ProtoMsgBase {
    /**
     * The tool to close: 1 answer card, 2 responder, 5 countdown, 7 random picker.
     */
    private int type;

    @Override
    public int getMsgType() {
        return 20;
    }

    @Override
    protected void encodeTo(JsonObject obj) {
        obj.addProperty("type", type);
    }

    public int getType() {
        return type;
    }
}
