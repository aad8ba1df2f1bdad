/*
 * Kotlin function object that resets a WritingPenEvent in place and returns null. Its single
 * INSTANCE is the resetter handed to WritingPenEvent.POOL.
 */
package com.board.aclass.pen;

import kotlin.jvm.functions.Function1;

public final class WritingPenEventResetter implements Function1 {
    public static final WritingPenEventResetter INSTANCE = new WritingPenEventResetter();

    private WritingPenEventResetter() {
    }

    @Override
    public final Object invoke(Object o) {
        WritingPenEvent writingPenEvent = (WritingPenEvent) o;
        writingPenEvent.reset();
        return null;
    }
}
