/*
 * encodeTo adds nothing, so the data object stays empty and only the type number matters.
 */
package com.common.entity.protomsg;

import com.google.gson.JsonObject;

/**
 * Message type 12.
 */
public class CwAnswerCardMsg extends ProtoMsgBase {

    @Override
    public int getMsgType() {
        return 12;
    }

    @Override
    protected void encodeTo(JsonObject obj) {
    }
}
