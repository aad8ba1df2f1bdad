/*
 * Pen message of type 12 whose body is a single long, the uniqueId of what to erase.
 */
package com.board.aclass.pen;

import java.nio.ByteBuffer;

public class ErasePenEvent extends PenEvent {

    public long uniqueId;

    @Override
    protected void decodeBody(int version, ByteBuffer buf) throws Exception {
        // Any version of 1 or more is read the same way. Version 0 raises an exception, which
        // PenEventCodec.decode passes on to its caller.
        if (version >= 1) {
            readBody(buf);
        } else {
            throw new Exception("unknown version: " + version + ", msg type: ErasePenEvent");
        }
    }


    private void readBody(ByteBuffer buf) {
        uniqueId = buf.getLong();
    }

    @Override
    protected void encodeBody(ByteBuffer buf) {
        buf.putLong(uniqueId);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public int getMsgType() {
        return 12;
    }

    @Override
    public String toString() {
        // uinitId prints the high 32 bits of uniqueId on their own.
        return "ErasePenEvent{" +
                "uniqueId=" + uniqueId +
                ", boardId=" + boardId +
                ", srcId=" + srcId +
                "uinitId =" + (uniqueId >> 32) +
                '}';
    }
}
