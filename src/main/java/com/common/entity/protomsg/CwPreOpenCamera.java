/*
 * Has no fields, and encodeTo leaves data empty, so sending it is a bare signal known by its type.
 */
package com.common.entity.protomsg;

import com.google.gson.JsonObject;

/**
 * Message type 46.
 */
public class CwPreOpenCamera extends ProtoMsgBase {

    @Override
    public int getMsgType() {
        return 46;
    }

    @Override
    protected void encodeTo(JsonObject obj) {
    }
}
