/*
 * Wraps a CwPageStateMsg.DetailBoard as a movable board item on a BoardView, mapping its stored
 * geometry to screen bounds and sending changes through ClassroomActions or the SDK. translate
 * works on a copy and returns a new wrapper, carrying vertical moves across page boundaries.
 * rotate, setSelected and release change the wrapped object in place. Most actions first look up
 * page meta from the board view and do nothing when it is missing.
 */
package com.jalnelia.aclass.view.whiteboard

import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import com.base.ClassroomActions
import com.base.whiteboard.BoardItem
import com.common.DetailBoardUtils
import com.common.entity.protomsg.CwPageStateMsg
import com.common.entity.protomsg.ProtoMsgCodec
import com.google.gson.JsonObject
import com.jalnelia.aclass.CourseSession
import com.board.aclass.pen.PenCoordinates
import com.jalnelia.aclass.view.BoardGeometry
import com.jalnelia.aclass.view.BoardView
import com.jalnelia.aclass.view.media.MediaUtils
import com.jalnelia.rtc.youke.VideoLog
import com.jalnelia.rtc.youke.WenbaYoukeSdk

open class DraggableDetailBoard(private val detailBoard: CwPageStateMsg.DetailBoard, private val boardView: BoardView) : BoardItem, BoardActions, BoardBounds {
    private val tag = "DraggableDetailBoard"
    /**
     * Local uid, read when the wrapper is built; release stamps it on the object as its creator.
     */
    private val creatorId = CourseSession.getSelfUid()

    override fun getTimestamp(): Long {
        // The object's object_id serves as the item's timestamp.
        return detailBoard.object_id.toLong()
    }

    override fun getType(): Int {
        return detailBoard.object_type
    }

    override fun getBounds(): Rect {
        return BoardGeometry.toRect(boardView, detailBoard)
    }

    override fun openDetail() {
        MediaUtils.getPageMeta(boardView as View)?.let { pageMetaMsg ->
            ClassroomActions.getInstance().removeObject(detailBoard, pageMetaMsg.cw_id)
        }
    }

    override fun getRect(): RectF {
        return DetailBoardUtils.getRect(detailBoard, boardView.getStdVirtualHeight())
    }

    override fun setRect(rect: RectF) {
        DetailBoardUtils.setRect(detailBoard, rect, boardView.getStdVirtualHeight())
    }

    override fun translate(deltaX: Int, deltaY: Int): BoardItem {
        // The original object stays unchanged; the moved state exists only in the copy and in the
        // returned wrapper.
        val newDetailBoard = DetailBoardUtils.copy(detailBoard)
        val boardW = boardView.getBoardWidth()
        val boardH = boardView.getBoardHeight()
        val offsetX = PenCoordinates.localToStdX(boardW, deltaX)
        val offsetY = PenCoordinates.localToStdY(boardH, deltaY)
        val virtualH = PenCoordinates.localToStdY(boardH, boardView.getVirtualHeight())
        var moved = false
        if (deltaY != 0) {
            moved = true

            when (newDetailBoard.object_type) {
                1, 2, 5, 6 -> {
                    // Page and y are merged into one absolute y and then split again. For example,
                    // with virtualH 1000, pos_y 900, page 2 and offsetY 300, the total is 3200,
                    // which gives pos_y 200 on page 3.
                    val pageAndOffsetY = newDetailBoard.pos_y + newDetailBoard.page * virtualH + offsetY
                    newDetailBoard.pos_y = pageAndOffsetY % virtualH
                    newDetailBoard.page = pageAndOffsetY / virtualH
                }
                3 -> {
                    // Two-point objects move both points, and each point carries its own page in
                    // p.
                    val pageAndOffsetY1 = newDetailBoard.point1.y + newDetailBoard.point1.p * virtualH + offsetY
                    val pageAndOffsetY2 = newDetailBoard.point2.y + newDetailBoard.point2.p * virtualH + offsetY
                    newDetailBoard.point1.y = pageAndOffsetY1 % virtualH
                    newDetailBoard.point2.y = pageAndOffsetY2 % virtualH
                    newDetailBoard.point1.p = pageAndOffsetY1 / virtualH
                    newDetailBoard.point2.p = pageAndOffsetY2 / virtualH
                }
            }
        }
        if (deltaX != 0) {
            moved = true
            when (newDetailBoard.object_type) {
                // Horizontal moves only add the offset; x has no page wrap.
                1, 2, 5, 6 -> {
                    newDetailBoard.pos_x += offsetX
                }
                3 -> {
                    newDetailBoard.point1.x += offsetX
                    newDetailBoard.point2.x += offsetX
                }
            }
        }
        // The board view is told about the new state only when at least one delta is non-zero.
        if (moved) {
            boardView.onWhiteBoardState(newDetailBoard)
        }
        return DraggableDetailBoard(newDetailBoard, boardView)
    }

    override fun rotate(degree: Float) {
        // The degree argument is ignored; each call turns the object a further 90 degrees, so for
        // example angle 270 becomes 0.
        MediaUtils.getPageMeta(boardView as View)?.let { pageMetaMsg ->
            detailBoard.angle = (detailBoard.angle / 90 + 1) % 4 * 90
            val matrix = Matrix()
            val rectF = DetailBoardUtils.getRect(detailBoard, boardView.getStdVirtualHeight())
            matrix.setRotate(90F, rectF.centerX(), rectF.centerY())
            // mapRect stores the bounding box of the turned rect, so width and height swap around
            // the same center.
            matrix.mapRect(rectF)
            DetailBoardUtils.setRect(detailBoard, rectF, boardView.getStdVirtualHeight())
            ClassroomActions.getInstance().updateObject(detailBoard, pageMetaMsg.cw_id)
        }
    }

    override fun setSelected(isDrag: Boolean) {
        detailBoard.isDrag = isDrag
    }

    override fun getIndex(): Int {
        return detailBoard.z
    }

    override fun getLayer(): Int {
        // object_type 2 goes to layer 1. object_type 3 goes to layer 0 when its type is 1 or 2,
        // and to layer 1 otherwise. All other types go to layer 0.
        return when (detailBoard.object_type) {
            2 -> 1
            3 -> {
                when (detailBoard.type) {
                    1, 2 -> 0
                    else -> 1
                }
            }
            else -> 0
        }
    }

    override fun release() {
        // Sends the current object as a page-state message with command type 1, encoded to JSON
        // and passed as bytes under the object's key; any encoding or sending error is only
        // printed.
        MediaUtils.getPageMeta(boardView as View)?.let { pageMetaMsg ->
            val msg = CwPageStateMsg()
            msg.cw_cmd_type = 1
            msg.detailBoard = detailBoard
            msg.cw_id = pageMetaMsg.cw_id
            detailBoard.creator_id = creatorId
            var json = JsonObject()
            try {
                ProtoMsgCodec.encodeTo(msg, json)
                VideoLog.logDebug(tag, "onUpdateShapeData: json is $json")
                val jsonByte = json.toString().toByteArray()
                WenbaYoukeSdk.getInstance().updateShapeData(detailBoard.getKey(), jsonByte, jsonByte.size)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun getState(): Int {
        return detailBoard.creator_id
    }

    override fun isVisible(): Boolean {
        // Reports the isDrag flag that setSelected sets.
        return detailBoard.isDrag
    }

    override fun refresh() {
        MediaUtils.getPageMeta(boardView as View)?.let { pageMetaMsg ->
            ClassroomActions.getInstance().updateObject(detailBoard, pageMetaMsg.cw_id)
        }
    }
}
