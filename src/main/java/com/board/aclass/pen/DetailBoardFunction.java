package com.board.aclass.pen;

import com.common.entity.protomsg.CwPageStateMsg;

import io.reactivex.functions.Function;

/**
 * Holds the DetailBoard given to the constructor and maps any input to it. The field is set once.
 */
public final class DetailBoardFunction implements Function<Object, CwPageStateMsg.DetailBoard> {
    public final CwPageStateMsg.DetailBoard detailBoard;

    public DetailBoardFunction(CwPageStateMsg.DetailBoard detailBoard) {
        this.detailBoard = detailBoard;
    }

    @Override
    public CwPageStateMsg.DetailBoard apply(Object o) {
        return detailBoard;
    }
}
