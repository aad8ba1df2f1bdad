/*
 * Makes a group of writing-pen strokes draggable on a BoardView, using a BoardViewState for the
 * stroke's key, creator, bounds and page offset in flags. translate shifts every pen event and the
 * bounds in place, in standard units, wraps them onto the next or previous page when they leave
 * the page, and redraws. release then erases the old stroke and resends copies under a newly made
 * line key, moving the cached drawing to that key. openDetail erases the stroke outright for its
 * creator. translate only works when the board view is a WhiteBoardView.
 */
package com.jalnelia.aclass.view.whiteboard

import android.graphics.Rect
import com.base.whiteboard.BoardItem
import com.jalnelia.aclass.CourseSession
import com.board.aclass.pen.BitmapCache
import com.board.aclass.pen.BoardViewState
import com.board.aclass.pen.ErasePenEvent
import com.board.aclass.pen.PenCoordinates
import com.board.aclass.pen.PenLineCache
import com.board.aclass.pen.WhiteBoardView
import com.board.aclass.pen.WritingPenEvent
import com.common.entity.protomsg.CwPageStateMsg
import com.jalnelia.aclass.view.BoardGeometry
import com.jalnelia.aclass.view.BoardView

class DraggablePenBoard constructor(private val touchRect: BoardViewState, private var penEvents: List<WritingPenEvent>, private val boardView: BoardView) : BoardItem, BoardActions {
    /**
     * Set by setSelected and reported by isVisible.
     */
    private var isDragging = false
    private var boardRect = Rect()
    /**
     * getBounds returns this same instance, so a caller holding it sees it change on the next
     * call.
     */
    private var clipRect = Rect()
    private val creatorId = CourseSession.getSelfUid()

    override fun getType(): Int {
        return CwPageStateMsg.DetailBoard.ObjectType_GRAPH
    }

    override fun getTimestamp(): Long {
        return touchRect.lineKey
    }

    override fun getBounds(): Rect {
        val boardPenBounds = touchRect.bounds
        // flags acts as a page count: adding flags times the standard virtual height places the
        // rect on its page before it is scaled to pixels.
        boardRect.set(
            PenCoordinates.stdToLocalX(boardView.getBoardWidth(), boardPenBounds.left),
            PenCoordinates.stdToLocalY(boardView.getBoardHeight(), boardPenBounds.top.toLong() + touchRect.flags * (boardView.getStdVirtualHeight())),
            PenCoordinates.stdToLocalX(boardView.getBoardWidth(), boardPenBounds.right),
            PenCoordinates.stdToLocalY(boardView.getBoardHeight(), boardPenBounds.bottom.toLong() + touchRect.flags * (boardView.getStdVirtualHeight()))
        )
        // The bounds grow by the line cache size only when debug drawing is on.
        val pixelSize = if (WhiteBoardView.debugDraw) PenLineCache.maxCacheSize.toFloat() else 0f
        BoardGeometry.expand(boardRect, pixelSize)
        // Orders the corners so that left ≤ right and top ≤ bottom, whatever the scaling produced.
        clipRect.set(Math.min(boardRect.left, boardRect.right), Math.min(boardRect.top, boardRect.bottom), Math.max(boardRect.left, boardRect.right), Math.max(boardRect.top, boardRect.bottom))
        return clipRect
    }

    override fun openDetail() {
        val erased = ErasePenEvent()
        // Erases the events under the stroke's line key, sent in the name of the stroke's creator.
        erased.uniqueId = touchRect.lineKey
        val session = CourseSession.getInstance()
        val pageView = session?.getCourseWare()
        pageView?.sendPenEventFor(touchRect.creatorId, erased)
    }

    fun getBoardView(): BoardView {
        return boardView
    }

    /***
     * 移动时可能跨页：y1 超出页高范围时，调整页码并按页高修正坐标
     */
    fun wrapPenEvent(penEvent: WritingPenEvent) {
        // Only y1 is checked, y2 moves by the same amount, and at most one page is crossed per
        // call. Board type 1 wraps by a fixed 10800; for example, y1 of -200 moves to the previous
        // page with y1 10600. Types 2 and 3 use the virtual height in standard units, and other
        // types are left alone.
        when (boardView.getBoardType()) {
            1 -> {
                var y1 = penEvent.y1
                if (y1 < 0) {//上
                    penEvent.page--
                    y1 = (y1 + 10800)
                    penEvent.y1 = y1
                    penEvent.y2 = (penEvent.y2 + 10800)
                } else if (y1 > 10800) {//下
                    penEvent.page++
                    y1 = (y1 - 10800)
                    penEvent.y1 = y1
                    penEvent.y2 = (penEvent.y2 - 10800)
                }
            }
            2, 3 -> {
                val pageHeight = PenCoordinates.localToStdY(boardView.getBoardHeight(), boardView.getVirtualHeight())
                var y1 = penEvent.y1
                if (y1 < 0) {//上
                    penEvent.page--
                    y1 = (y1 + pageHeight)
                    penEvent.y1 = y1
                    penEvent.y2 = (penEvent.y2 + pageHeight)
                } else if (y1 > pageHeight) {//下
                    penEvent.page++
                    y1 = (y1 - pageHeight)
                    penEvent.y1 = y1
                    penEvent.y2 = (penEvent.y2 - pageHeight)
                }
            }
        }
    }

    override fun translate(deltaX: Int, deltaY: Int): BoardItem {
        val boardW = boardView.getBoardWidth()
        val boardH = boardView.getBoardHeight()
        val offsetX = PenCoordinates.localToStdX(boardW, deltaX)
        val offsetY = PenCoordinates.localToStdY(boardH, deltaY)
        val penEventList = mutableListOf<WritingPenEvent>()
        // Events are changed in place, so penEvents sees the new coordinates; the offset is
        // applied before the page wrap.
        penEvents.forEach {
            it.x1 = it.x1 + offsetX
            it.x2 = it.x2 + offsetX
            it.y1 = it.y1 + offsetY
            it.y2 = it.y2 + offsetY
            penEventList.add(it)
            wrapPenEvent(it)
        }
        // The bounds move by the same offset, and clampTopRect shifts them by a page when the top
        // leaves the page, keeping flags in step.
        touchRect.bounds.offset(offsetX, offsetY)
        clampTopRect(touchRect)
        // Throws ClassCastException if the board view is not a WhiteBoardView.
        val inkView = boardView as WhiteBoardView
        inkView.onPenEventsAppended(penEventList)
        inkView.postInvalidate()
        // Unlike the detail board, this returns the same item rather than a new one.
        return this
    }

    override fun setSelected(isDrag: Boolean) {
        isDragging = isDrag
    }


    override fun release() {
        // A fresh unique id gives the moved stroke a new id.
        val uniqueId = ++CourseSession.lastUniqueId
        val orig = penEvents

        // send erased touch stroke
        val erase = ErasePenEvent()
        val origLineKey = touchRect.lineKey
        // penEvents must not be empty; the first event supplies the old stroke's key and board.
        erase.uniqueId = orig[0].getUniqueKey()
        erase.srcId = touchRect.creatorId
        erase.boardId = orig[0].boardId
        // Packs the local uid into the low 32 bits and uniqueId into the high 32. Example: uid 7, uniqueId
        // 2 gives 0x0000000200000007.
        touchRect.lineKey = creatorId.toLong() or (uniqueId.toLong() shl 32)
        // Cached drawing is re-keyed to the new line key before the new events are added.
        moveCache(origLineKey, touchRect.lineKey)
        // The erase for the old stroke goes out before any of the new copies.
        boardView.onPenEvent(erase)

        val session = CourseSession.getInstance()
        val pageView = session?.getCourseWare()?.getPageView(orig[0].boardId)
        val currOffset = pageView?.getCurrOffset() ?: 0
        // send new stroke
        val newList = mutableListOf<WritingPenEvent>()
        orig.forEach {
            // The original events also take the new id. Each copy is a pooled event whose srcId is
            // set to the local uid.
            it.uniqueId = uniqueId
            val p = WritingPenEvent.POOL.acquire()
            p.uniqueId = uniqueId
            p.x1 = it.x1
            p.y1 = it.y1
            p.x2 = it.x2
            p.y2 = it.y2
            p.toolType = it.toolType
            p.page = it.page
            p.penType = it.penType
            p.boardId = it.boardId
            p.srcId = creatorId
            p.pressure = it.pressure
            p.action = it.action
            p.erased = it.erased
            p.flags = 3
            p.count = it.count
            newList.add(p)
            boardView.onPenEvent(p)
        }
        // Later drags and releases work on the copies.
        penEvents = newList
    }

    override fun getState(): Int {
        return touchRect.creatorId
    }

    override fun isVisible(): Boolean {
        return isDragging
    }

    /**
     * Applies the same page wrap as wrapPenEvent to the stroke bounds and records the page change
     * in flags. For example, on board type 1 a top of 11000 becomes 200 and flags rises by 1.
     */
    fun clampTopRect(writingPenRect: BoardViewState) {
        val topRect = writingPenRect.bounds
        when (boardView.getBoardType()) {
            1 -> {
                val top = topRect.top
                if (top < 0) {
                    writingPenRect.flags = writingPenRect.flags - 1
                    topRect.top = (top + 10800)
                    topRect.bottom = (topRect.bottom + 10800)
                } else if (top > 10800) {
                    writingPenRect.flags = writingPenRect.flags + 1
                    topRect.top = (top - 10800)
                    topRect.bottom = (topRect.bottom - 10800)
                }
            }
            2, 3 -> {
                val pageHeight = PenCoordinates.localToStdY(boardView.getBoardHeight(), boardView.getVirtualHeight())
                val top = topRect.top
                if (top < 0) {
                    writingPenRect.flags = writingPenRect.flags - 1
                    topRect.top = (top + pageHeight)
                    topRect.bottom = (topRect.bottom + pageHeight)
                } else if (top > pageHeight) {
                    writingPenRect.flags = writingPenRect.flags + 1
                    topRect.top = (top - pageHeight)
                    topRect.bottom = (topRect.bottom - pageHeight)
                }
            }
        }
    }

    /**
     * Pen strokes do not rotate; this call has no effect.
     */
    override fun rotate(degree: Float) {
    }

    override fun getIndex(): Int {
        return 0
    }

    /**
     * Moves the bitmap cache to the new key. When a line cache exists for the old key, its drawer
     * is also registered under the new key.
     */
    fun moveCache(origTime: Long, newTime: Long) {
        BitmapCache.instance.moveCache(origTime, newTime, boardView)
        val lineCache: PenLineCache? = boardView.getPenCacheManager().getLineCache(origTime)
        val penDrawer = lineCache?.penDrawer
        if (penDrawer != null) {
            boardView.getPenCacheManager().put(newTime, penDrawer)
        }
    }

    override fun getLayer(): Int {
        return 0
    }
}
