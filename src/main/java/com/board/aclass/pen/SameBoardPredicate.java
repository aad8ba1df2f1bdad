/*
 * A Function1 for filter calls that keeps a reference board and compares each candidate's
 * object_id with the reference board's object_id.
 */
package com.board.aclass.pen;

import com.common.entity.protomsg.CwPageStateMsg;

import kotlin.jvm.functions.Function1;

/**
 * Matches board objects with the same object id as the given one.
 */
public final class SameBoardPredicate implements Function1<CwPageStateMsg.DetailBoard, Boolean> {
    private final CwPageStateMsg.DetailBoard board;

    public SameBoardPredicate(CwPageStateMsg.DetailBoard board) {
        this.board = board;
    }

    @Override
    public Boolean invoke(CwPageStateMsg.DetailBoard other) {
        // A null candidate throws NullPointerException here.
        return other.object_id == board.object_id;
    }
}
