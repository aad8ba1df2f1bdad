/*
 * Has no fields and writes nothing into data; the type number alone carries the message.
 */
package com.common.entity.protomsg;

import com.google.gson.JsonObject;

/**
 * Message type 44.
 */
public class CwPkGroupMsg extends ProtoMsgBase {

    @Override
    public int getMsgType() {
        return 44;
    }

    @Override
    protected void encodeTo(JsonObject obj) {
    }
}
