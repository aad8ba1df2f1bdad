/*
 * Pointer sample with pressure, of message type 65280, with instances kept in a shared object
 * pool. The body is a short pointer id followed by x, y and pressure as ints; timestamp and flags
 * are not encoded.
 */
package com.board.aclass.pen;

import com.base.utils.ObjectPool;

import java.nio.ByteBuffer;

public class LegacyPenEvent extends PenEvent {


    public int x;
    public int y;
    /**
     * Stays -999 until a body is decoded.
     */
    public int pointerId = -999;
    public int pressure;
    public long timestamp;
    public int flags;

    public static ObjectPool<LegacyPenEvent> POOL = new ObjectPool<>(LegacyPenEvent::new, LegacyPenEventResetter.INSTANCE);

    @Override
    protected void decodeBody(int version, ByteBuffer buf) {
        // Only version 1 is read. Any other version leaves the fields as they were and raises no
        // error.
        if (version == 1) {
            readBody(buf);
        }
    }

    private void readBody(ByteBuffer buf) {
        pointerId = buf.getShort();
        x = buf.getInt();
        y = buf.getInt();
        pressure = buf.getInt();
    }

    @Override
    protected void encodeBody(ByteBuffer buf) {
        buf.putShort((short) pointerId);
        buf.putInt(x);
        buf.putInt(y);
        buf.putInt(pressure);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public int getMsgType() {
        return 65280;
    }
}
