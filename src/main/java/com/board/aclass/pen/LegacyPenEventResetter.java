/*
 * A stateless singleton, INSTANCE, given to an ObjectPool as the resetter for LegacyPenEvent, so
 * released events come back cleared.
 */
package com.board.aclass.pen;

import kotlin.jvm.functions.Function1;

/**
 * Pool reset callback for LegacyPenEvent. It restores the listed fields to their starting values.
 */
public final class LegacyPenEventResetter implements Function1 {
    public static final LegacyPenEventResetter INSTANCE = new LegacyPenEventResetter();

    private LegacyPenEventResetter() {
    }

    @Override
    public final Object invoke(Object o) {
        // Function1 is used raw, so the type is checked only by this cast; anything other than a
        // LegacyPenEvent throws ClassCastException.
        LegacyPenEvent it = (LegacyPenEvent) o;
        it.x = 0;
        it.y = 0;
        // Matches the field's initial value, so pooled and new events look alike.
        it.pointerId = -999;
        it.pressure = 0;
        it.boardId = 0;
        it.srcId = 0;
        it.timestamp = 0;
        // The pool ignores the result.
        return null;
    }
}
