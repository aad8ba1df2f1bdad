package com.jalnelia.aclass.view

import android.content.Context

import com.board.aclass.pen.WhiteBoardView

class BoardViewType1 constructor(context: Context, boardWidth: Int, boardHeight: Int) :
    WhiteBoardView(context, boardWidth, boardHeight) {
    /**
     * A fixed board type of 1 separates this board from the others.
     */
    override fun getBoardType(): Int {
        return 1
    }
}
