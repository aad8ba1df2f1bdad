/*
 * Decodes the id once, in the constructor, into final fields. The >>> shift reads the top byte
 * unsigned, so types run from 0 to 255. Example: 0x01002003 gives type 1, cwId 2 and objId 3;
 * 0x64000010 gives type 100, cwId 0 and objId 16.
 */
package com.common.entity;

/**
 * Splits a KV key id into its parts. The top byte is the key type: 0 and 1 pages, 3 a board object
 * of a page, 5 quiz, 6 stage rotation, 7 rank, 8 answer board, 9 and 10 gifts, 11 praise, 100 a
 * board object by its object id. Type 100 keeps the object id in the low 24 bits; the other types
 * keep the courseware id in bits 12 to 23 and an object id in the low 12 bits.
 */
public class KvKey {
    public static final int TYPE_BOARD_OBJECT = 100;

    public final int keyId;
    public final int type;
    public final int cwId;
    public final int objId;

    public KvKey(int keyId) {
        this.keyId = keyId;
        this.type = keyId >>> 24;
        if (type == TYPE_BOARD_OBJECT) {
            this.cwId = 0;
            this.objId = keyId & 0xFFFFFF;
        } else {
            this.cwId = (keyId >> 12) & 0xFFF;
            this.objId = keyId & 0xFFF;
        }
    }

    @Override
    public String toString() {
        return "KvKey{" +
                "keyId=" + keyId +
                ", type=" + type +
                ", cwId=" + cwId +
                ", objId=" + objId +
                '}';
    }
}
