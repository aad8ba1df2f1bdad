/*
 * Converts a board object's standard rect into view pixels using the board view's current size,
 * and grows a rect by the same amount on every side.
 */
package com.jalnelia.aclass.view

import android.graphics.Rect
import com.board.aclass.pen.PenCoordinates
import com.common.DetailBoardUtils
import com.common.entity.protomsg.CwPageStateMsg

/**
 * Board object rects in the board view's pixels (content coordinates, pages one below the other).
 */
object BoardGeometry {

    @JvmStatic
    fun toRect(boardView: BoardView, board: CwPageStateMsg.DetailBoard): Rect {
        // The rect comes in standard coordinates for a board whose std height is
        // getStdVirtualHeight; x is then scaled by the board width and y by the board height, each
        // on its own.
        val rect = DetailBoardUtils.getRect(board, boardView.getStdVirtualHeight())
        return Rect(
            PenCoordinates.stdToLocalX(boardView.getBoardWidth(), rect.left.toInt()),
            PenCoordinates.stdToLocalY(boardView.getBoardHeight(), rect.top.toLong()),
            PenCoordinates.stdToLocalX(boardView.getBoardWidth(), rect.right.toInt()),
            PenCoordinates.stdToLocalY(boardView.getBoardHeight(), rect.bottom.toLong())
        )
    }

    @JvmStatic
    fun expand(rect: Rect, pixels: Number) {
        // Negative insets grow the rect: expanding (10,10,20,20) by 4 gives (6,6,24,24), and a
        // fractional amount is truncated.
        rect.inset(-pixels.toInt(), -pixels.toInt())
    }
}
