/*
 * Encodes no fields; an instance is told apart from other messages only by getMsgType.
 */
package com.common.entity.protomsg;

import com.google.gson.JsonObject;

/**
 * Message type 11.
 */
public class CwRankListMsg extends ProtoMsgBase {

    @Override
    public int getMsgType() {
        return 11;
    }

    @Override
    protected void encodeTo(JsonObject obj) {
    }
}
