/*
 * Base of every pen message, holding the header fields boardId and srcId and the body hooks that
 * PenEventCodec calls.
 */
package com.board.aclass.pen;

import java.nio.ByteBuffer;

public abstract class PenEvent {

    public int boardId;

    public int srcId;

    protected abstract void decodeBody(int version, ByteBuffer buf) throws Exception;

    protected abstract void encodeBody(ByteBuffer buf);

    public abstract int getVersion();

    public abstract int getMsgType();

    /**
     * Returns this event typed as the given class, or null when it is not an instance of that
     * class.
     */
    public <T> T cast(Class<T> type) {
        if (type.isInstance(this)) {
            return (T) this;
        }
        return null;
    }
}
