/*
 * Plain JUnit test of PenEventCodec and the WritingPenEvent pool. An event is encoded into a
 * buffer and the written length is pinned. After a flip, decoding must restore the fields, the
 * standard page and the 64-bit key. Releasing an event and acquiring again must return the same
 * object with page reset to -1. An unrecognised buffer must make decode throw.
 */
package com.board.aclass.pen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.nio.ByteBuffer;

import org.junit.Test;

public class PenEventCodecTest {

    @Test
    public void writingEventRoundTripsThroughTheWireFormat() throws Exception {
        WritingPenEvent out = WritingPenEvent.POOL.acquire();
        out.boardId = 40001;
        out.penType = 3;
        out.page = 1;
        out.uniqueId = 77;
        out.x1 = 10;
        out.y1 = 20;
        out.x2 = 30;
        out.y2 = 5400;
        out.pressure = 200;
        out.action = 1;
        ByteBuffer buf = ByteBuffer.allocate(64);
        PenEventCodec.encode(out, buf);
        // Pins the encoded length at 30 bytes, so any change to the wire layout fails here first.
        assertEquals(4 + 26, buf.position());
        // flip sets the limit to the written length and the position back to 0, so decode reads
        // exactly what encode wrote.
        buf.flip();

        WritingPenEvent in = PenEventCodec.decode(buf).cast(WritingPenEvent.class);
        assertNotNull(in);
        assertEquals(40001, in.boardId);
        assertEquals(1, in.page);
        assertEquals(77, in.uniqueId);
        assertEquals(5400, in.y2);
        assertEquals(200, in.pressure);
        // getStdPage gets 10800, the standard page height PlainBoard also uses.
        assertEquals(1, in.getStdPage(10800));
        // uniqueId fills the high 32 bits; srcId was never set, so the low half is 0.
        assertEquals((77L << 32), in.getUniqueKey());

        WritingPenEvent.POOL.release(in);
        WritingPenEvent again = WritingPenEvent.POOL.acquire();
        assertSame(in, again);
        // A released event is reset, so values from its last use do not leak into the next
        // acquire.
        assertEquals(-1, again.page);
    }

    @Test(expected = Exception.class)
    public void unknownMessageTypeIsRefused() throws Exception {
        PenEventCodec.decode(ByteBuffer.wrap(new byte[]{99, 1, 0, 0}));
    }
}
