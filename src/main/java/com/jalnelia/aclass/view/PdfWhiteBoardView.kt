/*
 * Builds a WhiteBoardView with the given display and color modes, overriding only getBoardType to
 * return 2.
 */
package com.jalnelia.aclass.view

import android.content.Context

import com.board.aclass.pen.WhiteBoardView

class PdfWhiteBoardView constructor(context: Context, displayMode: Int, colorMode: Int) :
    WhiteBoardView(context, displayMode, colorMode) {
    /**
     * A fixed board type of 2 separates this board from the others.
     */
    override fun getBoardType(): Int {
        return 2
    }
}
