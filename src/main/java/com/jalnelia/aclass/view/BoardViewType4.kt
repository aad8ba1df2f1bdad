package com.jalnelia.aclass.view

import android.content.Context

import com.board.aclass.pen.WhiteBoardView

class BoardViewType4 constructor(context: Context, boardWidth: Int, boardHeight: Int) :
    WhiteBoardView(context, boardWidth, boardHeight) {
    /**
     * A fixed board type of 4 separates this board from the others.
     */
    override fun getBoardType(): Int {
        return 4
    }
}
