/*
 * Holds student, a private int that is read through getStudent and written into data under the
 * same key.
 */
package com.common.entity.protomsg;

import com.google.gson.JsonObject;

/**
 * Message type 22.
 */
public class CwResponderMsg extends ProtoMsgBase {
    private int student;

    @Override
    public int getMsgType() {
        return 22;
    }

    @Override
    protected void encodeTo(JsonObject obj) {
        obj.addProperty("student", student);
    }

    public int getStudent() {
        return student;
    }
}
