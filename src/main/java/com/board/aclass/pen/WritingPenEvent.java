/*
 * Stroke segment message of type 11, running from (x1,y1) to (x2,y2) on a page, with color and
 * width helpers. Version 2 adds one byte each for pressure and action after the version 1 fields,
 * and encoding always writes the version 2 layout. The constructor is private, so instances come
 * from POOL, which is given WritingPenEventResetter, or from PenEventCodec's reflective creation.
 */
package com.board.aclass.pen;

import com.base.utils.ObjectPool;

import java.io.Serializable;
import java.nio.ByteBuffer;

public class WritingPenEvent extends PenEvent implements Serializable {

    public byte penType;

    /**
     * Starts at -999, while reset sets it to -1.
     */
    public short page = -999;
    public byte toolType;
    public int uniqueId;
    public int x1;
    public int y1;
    public int x2;
    public int y2;
    public int pressure = 0;
    public int action = 0;
    public boolean erased;
    public boolean selected = false;
    public int flags = 0;
    public int count;

    private WritingPenEvent() {
    }

    private void readFields(ByteBuffer buf) {
        penType = buf.get();
        page = buf.getShort();
        toolType = buf.get();
        uniqueId = buf.getInt();
        x1 = buf.getInt();
        y1 = buf.getInt();
        x2 = buf.getInt();
        y2 = buf.getInt();
    }

    private void readFieldsV2(ByteBuffer buf) {
        readFields(buf);
        // Masked to 0..255 so that bytes above 127 do not turn negative.
        pressure = buf.get() & 0xFF;
        action = buf.get() & 0xFF;
    }


    public static final int[] PEN_COLORS = {
            0,
            -1297328,
            -13401601,
            -14868960,
            -12010190,
            -6018614,
            -2565928,
            -13311,
            -30841
    };

    /**
     * colorMode is not used. An out-of-range index gives the same value as PEN_COLORS[3].
     */
    public static int getColor(int colorMode, int index) {
        return index >= 0 && index < PEN_COLORS.length ? PEN_COLORS[index] : -14868960;
    }

    /**
     * Returns the index of the first exact match, or 0 when nothing matches, so an unknown color
     * gets the same index as PEN_COLORS[0].
     */
    public static byte indexOfColor(int color) {
        byte index = 0;
        for (int v = 0; v < PEN_COLORS.length; v++) {
            if (PEN_COLORS[v] == color) {
                index = (byte) v;
                break;
            }
        }

        return index;
    }

    /**
     * Clears every field, including the inherited boardId and srcId, so a reused instance keeps
     * nothing from its last use.
     */
    final void reset() {
        this.boardId = 0;
        this.srcId = 0;
        this.penType = 0;
        this.page = -1;
        this.toolType = 0;
        this.uniqueId = 0;
        this.x1 = 0;
        this.y1 = 0;
        this.x2 = 0;
        this.y2 = 0;
        this.pressure = 0;
        this.action = 0;
        this.erased = false;
        this.selected = false;
        this.flags = 0;
        this.count = 0;
    }

    @Override
    protected void decodeBody(int version, ByteBuffer buf) throws Exception {
        if (version == 1) {
            readFields(buf);
        } else if (version >= 2) {
            // Any version of 2 or higher is read with the version 2 layout.
            readFieldsV2(buf);
        } else {
            throw new Exception("unknown version: " + version + ", msg type: WritingPenEvent");
        }
    }

    @Override
    protected void encodeBody(ByteBuffer buf) {
        buf.put(penType);
        buf.putShort(page);
        buf.put(toolType);
        buf.putInt(uniqueId);
        buf.putInt(x1);
        buf.putInt(y1);
        buf.putInt(x2);
        buf.putInt(y2);

        // Values above 255 keep only their low byte; for example, 300 becomes 44.
        buf.put((byte) pressure);
        buf.put((byte) action);
    }

    public int getStdPage(int h) {
        // Adds the offset page*h to y2 and divides by the 10800-unit page height; for example, y2
        // 5000 on page 1 with h 10800 gives 15800/10800 = 1.
        return (y2 + page * h) / 10800;
    }

    public long getUniqueKey() {
        // uniqueId fills the high 32 bits and srcId the low bits; for example, uniqueId 1 and
        // srcId 5 give 0x100000005.
        return (long) uniqueId << 32 | (long) srcId;
    }

    public int getStrokeWidth() {
        // Pressure levels 1 to 4 map to widths 2, 4, 8 and 14, and any other value gives 2.
        if (pressure == 1) {
            return 2;
        } else if (pressure == 2) {
            return 4;
        } else if (pressure == 3) {
            return 8;
        } else if (pressure == 4) {
            return 14;
        }
        return 2;
    }

    @Override
    public String toString() {
        return String.format(" id: %d, page: %d, x1: %d, y1: %d, x2: %d, y2: %d,action: %d board : %d, src : %d", uniqueId, page, x1, y1, x2, y2, action, boardId, srcId);
    }


    public static final ObjectPool<WritingPenEvent> POOL = new ObjectPool<>(WritingPenEvent::new, WritingPenEventResetter.INSTANCE);


    @Override
    public int getVersion() {
        return 2;
    }

    @Override
    public int getMsgType() {
        return 11;
    }
}
