/*
 * toSubType only casts. It throws ClassCastException if the decoded object is not of the class
 * asked for, so callers must pick the class that matches getMsgType.
 */
package com.common.entity.protomsg;

import com.google.gson.JsonObject;

/**
 * Base of every message ProtoMsgCodec codes. A subclass reports the wire "type" it is registered
 * under and writes its own "data" object; decoding maps "data" onto its public fields.
 */
public abstract class ProtoMsgBase {

    public abstract int getMsgType();

    /**
     * The decoded message as the class its type number stands for.
     */
    public <T> T toSubType(Class<T> clazz) {
        return clazz.cast(this);
    }

    protected abstract void encodeTo(JsonObject obj);

    /**
     * Called after the generic field mapping with the same "data" object.
     */
    protected void onRawJson(JsonObject obj) {
    }
}
