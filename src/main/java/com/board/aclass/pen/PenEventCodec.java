/*
 * Reads and writes pen messages. Each message is a little-endian header of a type byte, a version
 * byte and a 16-bit board id, followed by the event's own body. Decoding builds the event from the
 * class registered for its type.
 */
package com.board.aclass.pen;

import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

public class PenEventCodec {

    private static Map<Integer, Class<? extends PenEvent>> decoders = new HashMap<>();

    static {
        // Types 1, 11 and 12 are registered when the class loads. A later register call for the
        // same type replaces its class.
        register(1, PointerPenEvent.class);
        register(11, WritingPenEvent.class);
        register(12, ErasePenEvent.class);
    }

    public static PenEvent decode(ByteBuffer buf) throws Exception {

        buf.order(ByteOrder.LITTLE_ENDIAN);

        // The masks make the header fields unsigned; for example, a type byte of 0xFF reads as
        // 255, not -1.
        int msgType = buf.get() & 0xFF;
        int version = buf.get() & 0xFF;
        int boardId = buf.getShort() & 0xFFFF;

        PenEvent pe = createEvent(msgType);
        if (pe == null) {
            throw new Exception("unknow decoder msg type: " + msgType);
        }
        pe.boardId = boardId;
        // srcId is not part of the header, and none of the shown bodies set it.
        pe.decodeBody(version, buf);
        return pe;
    }

    public static void encode(PenEvent event, ByteBuffer buf) {
        buf.order(ByteOrder.LITTLE_ENDIAN);

        buf.put((byte) event.getMsgType());
        buf.put((byte) event.getVersion());
        // A board id above 65535 keeps only its low 16 bits.
        buf.putShort((short) event.boardId);
        event.encodeBody(buf);
    }

    public static PenEvent createEvent(int msgType) {
        PenEvent event = null;
        Class<? extends PenEvent> clazz = decoders.get(msgType);
        if (clazz != null) {
            try {
                // The no-argument constructor is made accessible, so classes with private
                // constructors such as WritingPenEvent can be built. Any failure yields null,
                // which decode turns into an exception.
                Constructor<? extends PenEvent> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                event = constructor.newInstance();
            } catch (Exception e) {
            }
        }
        return event;
    }

    public static void register(int msgType, Class<? extends PenEvent> clazz) {
        decoders.put(msgType, clazz);
    }
}
