/*
 * Writes number under the same key. The private field is read through getNumber and has no setter.
 */
package com.common.entity.protomsg;

import com.google.gson.JsonObject;

/**
 * Message type 21.
 */
public class CwRollDiceMsg extends ProtoMsgBase {
    private int number;

    @Override
    public int getMsgType() {
        return 21;
    }

    @Override
    protected void encodeTo(JsonObject obj) {
        obj.addProperty("number", number);
    }

    public int getNumber() {
        return number;
    }
}
