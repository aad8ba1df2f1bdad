/*
 * Writes only boardId into data, under the same name as the public field that decoding fills.
 */
package com.common.entity.protomsg;

import com.google.gson.JsonObject;

/**
 * Message type 41.
 */
public class CwAnswerSheetBoardMsg extends ProtoMsgBase {
    public int boardId;

    @Override
    public int getMsgType() {
        return 41;
    }

    @Override
    protected void encodeTo(JsonObject obj) {
        obj.addProperty("boardId", boardId);
    }
}
