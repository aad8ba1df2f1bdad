/*
 * Writes id and page into data. Both are public ints that decoding fills from the keys of the same
 * names.
 */
package com.common.entity.protomsg;

import com.google.gson.JsonObject;

/**
 * Message type 40.
 */
public class CwAnswerSheetUserMsg extends ProtoMsgBase {
    public int id;
    public int page;

    @Override
    public int getMsgType() {
        return 40;
    }

    @Override
    protected void encodeTo(JsonObject obj) {
        obj.addProperty("id", id);
        obj.addProperty("page", page);
    }
}
