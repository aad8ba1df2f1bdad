package com.board.aclass.pen;

import com.common.entity.protomsg.CwPageStateMsg;

import io.reactivex.functions.h;

/**
 * Holds the DetailBoard given to the constructor. The field is set once.
 */
public final class DetailBoardFunction implements h {
    public final CwPageStateMsg.DetailBoard detailBoard;

    public DetailBoardFunction(CwPageStateMsg.DetailBoard detailBoard) {
        this.detailBoard = detailBoard;
    }
}
