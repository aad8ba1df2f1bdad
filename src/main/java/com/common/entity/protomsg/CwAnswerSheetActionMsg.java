/*
 * Writes action and page under their field names. CwMessageSender stores this message under answer
 * board key 1000.
 */
package com.common.entity.protomsg;

import com.google.gson.JsonObject;

/**
 * Message type 42.
 */
public class CwAnswerSheetActionMsg extends ProtoMsgBase {
    public int action;
    public int page;

    @Override
    public int getMsgType() {
        return 42;
    }

    @Override
    protected void encodeTo(JsonObject obj) {
        obj.addProperty("action", action);
        obj.addProperty("page", page);
    }
}
