/*
 * Holds a single public int, state_bits, which is set directly and written into data under the
 * same name.
 */
package com.common.entity.protomsg;

import com.google.gson.JsonObject;

/**
 * Message type 45.
 */
public class CwDeviceAuthorStateMsg extends ProtoMsgBase {
    /**
     * 0 camera and audio granted, 1 camera only, 2 audio only, 3 neither.
     */
    public int state_bits;

    @Override
    public int getMsgType() {
        return 45;
    }

    @Override
    protected void encodeTo(JsonObject obj) {
        obj.addProperty("state_bits", state_bits);
    }
}
