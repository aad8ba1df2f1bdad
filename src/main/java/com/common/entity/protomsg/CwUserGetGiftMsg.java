/*
 * An empty encodeTo leaves data with no keys, so only the type number goes out with it.
 */
package com.common.entity.protomsg;

import com.google.gson.JsonObject;

/**
 * Message type 13.
 */
public class CwUserGetGiftMsg extends ProtoMsgBase {

    @Override
    public int getMsgType() {
        return 13;
    }

    @Override
    protected void encodeTo(JsonObject obj) {
    }
}
