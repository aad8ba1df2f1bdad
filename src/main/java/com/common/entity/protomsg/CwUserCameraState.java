/*
 * Carries nothing in data, since encodeTo is empty; the message is known by its type alone.
 */
package com.common.entity.protomsg;

import com.google.gson.JsonObject;

/**
 * Message type 9.
 */
public class CwUserCameraState extends ProtoMsgBase {

    @Override
    public int getMsgType() {
        return 9;
    }

    @Override
    protected void encodeTo(JsonObject obj) {
    }
}
