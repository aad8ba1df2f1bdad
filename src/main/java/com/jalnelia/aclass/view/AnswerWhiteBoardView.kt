/*
 * A WhiteBoardView subclass whose only change is the board type it reports; the constructor
 * arguments pass straight to the parent.
 */
package com.jalnelia.aclass.view

import android.content.Context

import com.board.aclass.pen.WhiteBoardView

class AnswerWhiteBoardView constructor(context: Context, displayMode: Int, colorMode: Int) :
    WhiteBoardView(context, displayMode, colorMode) {
    /**
     * A fixed board type of 4 separates this board from the others.
     */
    override fun getBoardType(): Int {
        return 4
    }
}
