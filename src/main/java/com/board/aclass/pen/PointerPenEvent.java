/*
 * Pointer position message of type 1 and version 1, whose body is a short pointer id followed by x
 * and y as ints.
 */
package com.board.aclass.pen;

import java.nio.ByteBuffer;

public class PointerPenEvent extends PenEvent {


    public int x;
    public int y;

    public int pointerId = -999;

    @Override
    protected void decodeBody(int version, ByteBuffer buf) throws Exception {
        if (version >= 1) {
            readBody(buf);
        } else {
            throw new Exception("unknown version: " + version + ", msg type: PointerPenEvent");
        }
    }

    private void readBody(ByteBuffer buf) {
        // pointerId is read as a signed short, so values outside -32768 to 32767 do not survive an
        // encode and decode.
        pointerId = buf.getShort();
        x = buf.getInt();
        y = buf.getInt();
    }

    @Override
    protected void encodeBody(ByteBuffer buf) {
        buf.putShort((short) pointerId);
        buf.putInt(x);
        buf.putInt(y);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public int getMsgType() {
        return 1;
    }

}
