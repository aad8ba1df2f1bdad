/*
 * Turns one stroke, a non-empty list of WritingPenEvent, into bitmaps in three ways. buildCache
 * replays every event through a WhiteBoardRenderer, cuts the stroke area into screen-high tiles
 * and stores each tile in BitmapCache under uniqueId and the tile index. renderPage replays only
 * the queued drawEvents into a per-page bitmap taken from BitmapPools, then copies that bitmap
 * onto the canvas. drawPage, drawIncremental, drawSegment and drawPendingEvents draw each event
 * directly as a quadratic curve with a Paint, holding back segments that cross a page edge for a
 * second pass. setUniqueIdValue must run before caching, because uniqueId keys BitmapCache and the
 * shared cachedIds list.
 */
package com.board.aclass.pen

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Path
import android.graphics.RectF
import com.velnovio.proxy.AppServices
import com.cydalor.PenPoint
import com.cydalor.Vector2
import com.cydalor.WhiteBoardRenderer
import com.jalnelia.aclass.view.BoardView
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.ceil

open class PenLineCache(boardview: BoardView, writingPenEvent: List<WritingPenEvent>, writingPenRect: BoardViewState) {
    private val boardView: BoardView = boardview
    private val writingRect: BoardViewState = writingPenRect
    /**
     * True when the last event has action 3. appendEvent recomputes it.
     */
    var isEnded: Boolean
        private set
    /**
     * Set to true at the start of buildCache and back to false after the last tile and signPoints
     * are done.
     */
    val drawing: AtomicBoolean
    var penDrawer: WhiteBoardRenderer
    /**
     * Page number to bitmap. renderPage fills it, drawPageBitmap reads it, and release returns
     * each bitmap to BitmapPools.
     */
    private val pageBitmaps: MutableMap<Int, Bitmap>
    private var pageRects: List<RectF>? = null  // 脏块
    private var dirty: Boolean = false   // 是否被编辑，如是，则重新分块
    private var lastPage: Int =
        -1                           // 最后绘制的页码
    private var firstDraw: Boolean = true                  // 是否按页码进行第一次绘制
    private val writingEvents: List<WritingPenEvent>                       // 绘制事件
    /**
     * Holds every event at first. renderPage removes each event as it replays it, and appendEvent
     * adds new ones, so a later renderPage draws only what was appended since.
     */
    private val drawEvents: MutableList<WritingPenEvent> =
        ArrayList()           // 绘制事件，针对增量绘制的事件
    /**
     * Segments that drawSegment held back because they cross the page's top or bottom edge.
     * drawPage clears this list at its start.
     */
    private val pendingEvents: MutableList<WritingPenEvent> =
        ArrayList()       // 等待绘制的事件
    /**
     * Per page, the held-back events already drawn, so drawPendingEvents does not draw them twice.
     * It is cleared only on a rebuild.
     */
    private val pageEvents: MutableMap<Int, MutableList<WritingPenEvent>> =
        LinkedHashMap()  // 分页事件列表
    /**
     * Per page, the index of the last event drawIncremental reached.
     */
    private val pageCursors: MutableMap<Int, Int> = LinkedHashMap()  // 每页的游标指针，为跨页进行增量绘制而做
    /**
     * Tile 0 that buildCache stored for this uniqueId.
     */
    open val firstBitmap: Bitmap?
        get() = BitmapCache.instance.getBitmap(uniqueId, 0)

    init {
        // The list must not be empty: this line reads its last element and buildCache reads its
        // first.
        isEnded = writingPenEvent[writingPenEvent.size - 1].action == 3
        drawing = AtomicBoolean()
        penDrawer = WhiteBoardRenderer()
        pageBitmaps = LinkedHashMap()
        this.writingEvents = writingPenEvent
        dirty = true
        drawEvents.addAll(writingPenEvent)
    }

    /**
     * Stays -1 until setUniqueIdValue is called. The logs print only its upper 32 bits.
     */
    private var uniqueId: Long = -1
    /**
     * Subtracts margin to match the margin shift that buildCache applies to its tile rectangle.
     */
    open val offsetX: Float
        get() = PenCoordinates.localToRatioX(
            boardView.boardWidth,
            writingRect!!.bounds.left
        ) - margin
    var signPoints: List<Vector2>? = null
        private set

    fun currentTime(): Long {
        return System.currentTimeMillis()
    }

    /**
     * Returns the page bitmaps to the pool and drops uniqueId from the shared list. BitmapCache
     * tiles are not touched here.
     */
    fun release() {
        for ((_, value) in pageBitmaps) {
            BitmapPools.getInstance().put(value)
        }
        pageBitmaps.clear()
        removeId(uniqueId)
    }

    open fun buildCache() {
        drawing.set(true)
        val vScreenHeight = boardView.boardHeight
        val hScreenWidth = boardView.boardWidth
        val deviceService = AppServices.getLogger()
        deviceService.d(
            "IBitmap",
            "drawBiFeng  uniqueId : $uniqueId  id : %d  size : ${writingEvents.size}  draw cache ".format(
                uniqueId shr 32
            )
        )
        var pageHeight = 0
        var screenLeft = 0f
        var screenTop = 0f
        var pageWidth = 0
        // Converts the stroke bounds to screen pixels. The top first gets stdVirtualHeight
        // multiplied by flags added, the same offset CacheIndex.updateForRect uses.
        if (writingRect != null) {
            pageWidth = PenCoordinates.stdToLocalX(hScreenWidth, writingRect.bounds.width())
            pageHeight = PenCoordinates.stdToLocalY(vScreenHeight, writingRect.bounds.height().toLong())
            screenTop = PenCoordinates.localToRatioY(
                vScreenHeight,
                writingRect.bounds.top.toLong() + boardView.stdVirtualHeight * writingRect.flags
            )
            screenLeft = PenCoordinates.localToRatioX(hScreenWidth, writingRect.bounds.left)
        }
        val startTim = currentTime()
        val firstEvent = writingEvents[0]
        penDrawer!!.smoother.color = WritingPenEvent.getColor(0, firstEvent.toolType.toInt())
        // 未给出笔迹区域时，以首个事件的笔宽作为缓存尺寸
        val defaultSize = scaleWidth(firstEvent.strokeWidth) * PenCoordinates.stdToRatio(hScreenWidth * 10)
        if (pageWidth == 0) pageWidth = defaultSize.toInt()
        if (pageHeight == 0) pageHeight = defaultSize.toInt()
        // Events are replayed only into a clean renderer. Action 1 is down, 2 move and 3 up, while
        // 0 and -1 are skipped.
        if (!penDrawer!!.isDirty) {
            val drawEvents = writingEvents.listIterator()
            penDrawer!!.originX = screenLeft
            penDrawer!!.originY = screenTop
            while (drawEvents.hasNext()) {
                val pe = drawEvents.next()
                val dy = pe.page * boardView.virtualHeight
                penDrawer!!.smoother.color = WritingPenEvent.getColor(0, pe.toolType.toInt())
                penDrawer!!.smoother.baseWidth =
                    scaleWidth(pe.strokeWidth) * PenCoordinates.stdToRatio(
                        hScreenWidth * 10
                    )

                val x = PenCoordinates.stdToLocalX(hScreenWidth, pe.x2)
                val y = PenCoordinates.stdToLocalY(vScreenHeight, pe.y2.toLong()) + dy
                when (pe.action) {
                    0, -1 -> {}
                    1 -> {
                        penDrawer!!.onDown(PenPoint(x.toFloat(), y.toFloat(), 0f, 0, pe.action.toInt()))
                    }

                    2 -> penDrawer!!.onMove(PenPoint(x.toFloat(), y.toFloat(), 0f, 0, pe.action.toInt()))
                    3 -> penDrawer!!.onUp(PenPoint(x.toFloat(), y.toFloat(), 0f, 0, pe.action.toInt()))
                }
            }
        }
        val endTime = currentTime()
        val lScreenLeft = penDrawer!!.originX
        val lScreenTop = penDrawer!!.originY
        val pageRect = RectF(
            lScreenLeft, lScreenTop,
            lScreenLeft + pageWidth.toFloat(), lScreenTop + pageHeight.toFloat()
        )
        // Shifting up and left by margin leaves room for the stroke width at the edges.
        pageRect.offset(-margin, -margin)
        val distance = pageRect.top
        // The split height is one screen. For example, a 2500 px rectangle on a 1000 px screen
        // gives tiles of 1000, 1000 and 500.
        val pens = splitPages(
            pageRect,
            RectF(pageRect.left, distance, pageRect.right, distance + vScreenHeight)
        )
        pageRects = pens
        penDrawer!!.reset()
        for ((i, it) in pens.withIndex()) {
            var extraHeight = 0f
            // Every tile is widened by 2 × margin. The first and last tiles gain margin in height,
            // and a single tile gains 2 × margin. With margin 20, a single 300×100 tile becomes a
            // 340×140 bitmap.
            if (i == 0 || i == pens.size - 1) extraHeight = margin
            if (i == 0 && pens.size == 1) extraHeight = margin * 2
            val tileBitmap = BitmapCache.instance
                .createPageBitmap(
                    uniqueId,
                    i,
                    (it.width() + margin * 2).toInt(),
                    (it.height() + extraHeight).toInt()
                )
            if (tileBitmap == null) {
                AppServices.getLogger().e(
                    "PenLineCache",
                    "draw  cache id " + (uniqueId shr 32) + "  error  bitmap null"
                )
                // Leaves early, so dirty and signPoints are not updated and later tiles are not
                // drawn.
                return
            }
            penDrawer!!.overlayCanvas = Canvas(tileBitmap)
            penDrawer!!.renderRegion(it, true, null)
            BitmapCache.instance.putBitmap(uniqueId, i, tileBitmap)
        }
        dirty = false
        // Built only after every tile has been stored.
        signPoints = BitmapCache.instance.buildSignPoints(writingEvents, boardView)
        drawing.set(false)
    }

    fun drawPageBitmap(canvas: Canvas?, rebuild: Boolean, page: Int, pageWidth: Int) {
        // Height keeps the board's aspect ratio, using integer math. For example, pageWidth 540 on
        // a board 1080 wide and 1920 high gives 960.
        val pageHeight = pageWidth * boardView.boardHeight / boardView.boardWidth
        val glyphBitmap = pageBitmaps[page]
        if (glyphBitmap != null && canvas != null) {
            // Draws nothing for a page that renderPage has not filled yet.
            canvas.drawBitmap(glyphBitmap, 0f, page.toFloat() * pageHeight, null)
        }
    }

    fun renderPage(canvas: Canvas?, rebuild: Boolean, page: Int, pageWidth: Int) {
        val pageHeight = pageWidth * boardView.boardHeight / boardView.boardWidth
        // Places the renderer origin like buildCache does, but scaled to pageWidth and pageHeight
        // instead of the board size.
        if (writingRect != null) {
            val flags: Int = boardView.stdVirtualHeight * writingRect.flags
            val ratioY1 = writingRect.bounds.top.toLong() + flags
            val screenY1 =
                PenCoordinates.localToRatioY(pageHeight, ratioY1)
            val screenX1 =
                PenCoordinates.localToRatioX(pageWidth, writingRect.bounds.left)
            penDrawer!!.originY = screenY1
            penDrawer!!.originX = screenX1
        }
        // Reusing the page's bitmap lets new events add to earlier drawing. Only the first call
        // for a page takes a fresh bitmap from the pool.
        var glyphBitmap = pageBitmaps[page]
        if (glyphBitmap == null) {
            glyphBitmap = BitmapPools.getInstance().get(pageWidth, pageHeight, Bitmap.Config.ARGB_8888)
        }
        addId(uniqueId)
        pageBitmaps[page] = glyphBitmap
        penDrawer!!.backCanvas = Canvas(glyphBitmap)
        val backCanvas = penDrawer!!.backCanvas
        backCanvas?.drawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        val drawEvents = drawEvents.listIterator()
        val startTime = currentTime()
        // Top of the region rendered for this page, converted from page × 10800 to pixels.
        val scrollHeight = PenCoordinates.localToRatioY(pageHeight, (page * 10800).toLong())
        while (drawEvents.hasNext()) {
            val it = drawEvents.next()
            val dy: Int = (if (rebuild) it.page else it.page) * boardView.virtualHeight
            penDrawer!!.smoother.color = WritingPenEvent.getColor(0, it.toolType.toInt())
            val strokeWidth: Int = it.strokeWidth
            val ratio = PenCoordinates.stdToRatio(pageWidth * 10)
            penDrawer!!.smoother.baseWidth = scaleWidth(strokeWidth) * ratio
            val x2 = it.x2
            val x = PenCoordinates.stdToLocalX(pageWidth, x2)
            val y2 = it.y2
            val y = PenCoordinates.stdToLocalY(pageHeight, y2.toLong()) + dy
            when (it.action) {
                -1 -> {}
                1 -> {
                    penDrawer!!.onDown(PenPoint(x.toFloat(), y.toFloat(), 0f, 0, it.action.toInt()))
                }

                2 -> penDrawer!!.onMove(PenPoint(x.toFloat(), y.toFloat(), 0f, 0, it.action.toInt()))
                3 -> penDrawer!!.onUp(PenPoint(x.toFloat(), y.toFloat(), 0f, 0, it.action.toInt()))
            }
            // Dropping each replayed event is what makes the next call incremental.
            drawEvents.remove()
        }
        val endTime = currentTime()
        penDrawer!!.renderRegion(
            RectF(
                0f,
                scrollHeight,
                pageWidth.toFloat(),
                scrollHeight + pageHeight.toFloat()
            ), false, null
        )
        // Draws at the same offset that drawPageBitmap uses.
        canvas?.drawBitmap(glyphBitmap, 0f, page * pageHeight.toFloat(), null)
        lastPage = page
    }

    fun drawPage(
        rebuild: Boolean,                      // 是否要重新绘制
        page: Int,                          // 绘制的页码
        pageWidth: Int,                     // 画布的显示宽度
        pageHeight: Int,                    // 画布的显示高度
        mLinePaint: Paint,                  // 绘制画笔
        linePath: Path,                     // 曲线绘制路径
        canvas: Canvas                      // 画布
    ) {
        pendingEvents.clear()
        // A rebuild redraws every event for this page and forgets which held-back segments were
        // already drawn.
        if (rebuild) {
            pageEvents.clear()
            lastPage = page
            firstDraw = false
            // 遍历所有的笔记，绘制该页需要绘制的笔段
            for (pEvent in writingEvents) {
                // The event at index count − 1 is used as the previous point. When that index is
                // outside the list, the event is paired with itself.
                val eEvent = getEvent(pEvent.count - 1)
                val pe = eEvent ?: pEvent
                drawSegment(
                    canvas, pageWidth, pageHeight, mLinePaint, linePath, page, pEvent,
                    pe, pendingEvents
                )
            }
            drawPendingEvents(canvas, pageWidth, pageHeight, mLinePaint, linePath, page)
        } else {
            drawIncremental(rebuild, canvas, pageWidth, pageHeight, mLinePaint, linePath, page)
        }
    }

    fun drawIncremental(
        rebuild: Boolean,                      // 是否要重新绘制
        canvas: Canvas,                     // 画布
        pageWidth: Int,                     // 画布的显示宽度
        pageHeight: Int,                    // 画布的显示高度
        mLinePaint: Paint,                  // 绘制画笔
        linePath: Path,                     // 曲线绘制路径
        page: Int                           // 绘制的页码
    ) {
        // The local copy keeps the old value, while the field records the page drawn now.
        val lastPage = lastPage
        this.lastPage = page

        // 取出增量绘制的页码游标
        var i = pageCursors[page] ?: 0

        // 从游标处继续绘制
        while (i <= writingEvents.size - 1) {
            val pEvent = writingEvents[i]
            val pe = getEvent(pEvent.count - 1) ?: pEvent
            drawSegment(canvas, pageWidth, pageHeight, mLinePaint, linePath, page, pEvent, pe, pendingEvents)
            // The cursor stores the index just drawn, so the next call resumes at the last event
            // and draws it again. With 5 events, the cursor ends at 4.
            pageCursors[page] = i
            if (i == writingEvents.size - 1) {
                break
            }
            ++i
        }
        drawPendingEvents(canvas, pageWidth, pageHeight, mLinePaint, linePath, page)
    }

    fun drawPendingEvents(
        canvas: Canvas,                     // 画布
        pageWidth: Int,                     // 画布的显示宽度
        pageHeight: Int,                    // 画布的显示高度
        mLinePaint: Paint,                  // 绘制画笔
        linePath: Path,                     // 曲线绘制路径
        page: Int
    ) {
        for (it in pendingEvents) {
            // Skips segments already drawn on this page since the last rebuild.
            if (pageEvents[page]?.contains(it) == true) continue
            val drawEvent: MutableList<WritingPenEvent> = pageEvents[page]
                ?: ArrayList<WritingPenEvent>().apply { pageEvents[page] = this }
            drawEvent.add(it)
            val eEvent = getEvent(it.count - 1)
            val pe = eEvent ?: it
            // This is the same offset and curve as drawSegment, but without its edge test, so
            // crossing segments are drawn in full. For example, event page 1, virtualHeight 2000,
            // boardHeight 1000 and page 1 give a dy of 1000, which becomes 500 at pageWidth 540 on
            // a 1080-wide board.
            val dy2: Double = (it.page * boardView.virtualHeight -
                    boardView.boardHeight * page).toDouble()           // 线段下一个坐标点纵向偏移像素
            val dy1: Double = (pe.page * boardView.virtualHeight -
                    boardView.boardHeight * page).toDouble()     // 线段上一个坐标点纵向偏移像素
            val scaleHeight2 = dy2 * (pageWidth * 1.0 / boardView.boardWidth)
            val scaleHeight1 = dy1 * (pageWidth * 1.0 / boardView.boardWidth)
            mLinePaint.color = WritingPenEvent.getColor(0, it.toolType.toInt())
            mLinePaint.strokeWidth = it.strokeWidth * PenCoordinates.stdToRatio(pageWidth * 10)
            val x = PenCoordinates.stdToLocalX(pageWidth, pe.x1)
            val y = PenCoordinates.stdToLocalY(pageHeight, pe.y1.toLong()) + scaleHeight1
            val x1 = PenCoordinates.stdToLocalX(pageWidth, pe.x2)
            val y1 = PenCoordinates.stdToLocalY(pageHeight, pe.y2.toLong()) + scaleHeight1
            val x2 = PenCoordinates.stdToLocalX(pageWidth, it.x1)
            val y2 = PenCoordinates.stdToLocalY(pageHeight, it.y1.toLong()) + scaleHeight2
            val x3 = PenCoordinates.stdToLocalX(pageWidth, it.x2)
            val y3 = PenCoordinates.stdToLocalY(pageHeight, it.y2.toLong()) + scaleHeight2
            linePath.reset()
            linePath.moveTo(
                ((x + x1) / 2).toFloat(),
                ((y + y1) / 2.0).toFloat()
            )
            linePath.quadTo(
                x2.toFloat(),
                y2.toFloat(),
                ((x3 + x2) / 2).toFloat(),
                ((y2 + y3) / 2.0).toFloat()
            )
            canvas.drawPath(linePath, mLinePaint)
        }
    }

    open fun appendEvent(index: Int) {
        // Queues only the list's current last event for the next renderPage and marks the cache
        // dirty.
        isEnded = writingEvents[writingEvents.size - 1].action == 3
        drawEvents.add(writingEvents.last())
        dirty = true
    }

    fun setUniqueIdValue(uniqueIdValue: Long) {
        uniqueId = uniqueIdValue
    }

    fun splitPages(pen: RectF, page: RectF): List<RectF> {
        // Number of tiles, rounded up. For example, 2500 / 1000 gives 3.
        val pageCount =
            ceil((pen.height() * 1.0f / page.height()).toDouble())
                .toFloat() // 画布被分割的页数
        val pageRects: MutableList<RectF> = ArrayList()
        var i = 0f
        while (i < pageCount) {
            val pageRect = RectF(
                pen.left, pen.top + i * page.height(),
                pen.right, pen.top + ++i * page.height()
            )
            if (pageRect.bottom > pen.bottom) {
                pageRect.bottom = pen.bottom
            }
            pageRects.add(pageRect)
        }
        return pageRects
    }

    /**
     * Returns null for any index outside the list, including negative ones.
     */
    fun getEvent(index: Int): WritingPenEvent? {
        var e: WritingPenEvent? = null
        if (index < writingEvents.size && index >= 0) {
            e = writingEvents[index]
        }
        return e
    }

    open val offsetY: Float
        get() {
            val vScreenHeight = boardView.boardHeight
            return PenCoordinates.localToRatioY(
                vScreenHeight,
                writingRect!!.bounds.top.toLong()
            ) - margin
        }

    /**
     * Counts the tiles BitmapCache holds under uniqueId.
     */
    fun getCachedPageCount(): Int {
        return BitmapCache.instance.countPages(uniqueId)
    }

    fun drawSegment(
        canvas: Canvas, pageWidth: Int, pageHeight: Int,
        mLinePaint: Paint, linePath: Path, page: Int,
        e: WritingPenEvent,
        pre: WritingPenEvent,
        spliceList: MutableList<WritingPenEvent>
    ): Boolean {
        // 已选中，不绘制
        if (e.selected) return false
        val dy1: Double = (pre.page.toInt() * boardView.virtualHeight - boardView.boardHeight * page).toDouble() // 线段上一个坐标点纵向偏移像素
        val dy2: Double = (e.page.toInt() * boardView.virtualHeight - boardView.boardHeight * page).toDouble() // 线段下一个坐标点纵向偏移像素
        // Each event's page times virtualHeight, minus page × boardHeight, is scaled from board
        // width to pageWidth, which moves points into this page's coordinates.
        val scaleHeight2 = ((pageWidth * 1.0) / boardView.boardWidth) * dy2 // 缩放至于屏幕后的下坐标点位置
        val scaleHeight1 = ((pageWidth * 1.0) / boardView.boardWidth) * dy1 // 缩放至于屏幕后的上坐标点位置
        mLinePaint.color = WritingPenEvent.getColor(0, e.toolType.toInt())
        mLinePaint.strokeWidth =
            e.strokeWidth * PenCoordinates.stdToRatio(pageWidth * 10)
        val x = PenCoordinates.stdToLocalX(pageWidth, pre.x1)
        val y = PenCoordinates.stdToLocalY(
            pageHeight,
            pre.y1.toLong()
        ).toDouble() + scaleHeight1
        val x1 = PenCoordinates.stdToLocalX(pageWidth, pre.x2)
        val y1 = PenCoordinates.stdToLocalY(
            pageHeight,
            pre.y2.toLong()
        ).toDouble() + scaleHeight1
        val x2 = PenCoordinates.stdToLocalX(pageWidth, e.x1)
        val y2 = PenCoordinates.stdToLocalY(
            pageHeight,
            e.y1.toLong()
        ).toDouble() + scaleHeight2
        val x3 = PenCoordinates.stdToLocalX(pageWidth, e.x2)
        val y3 = PenCoordinates.stdToLocalY(
            pageHeight,
            e.y2.toLong()
        ).toDouble() + scaleHeight2

        // 线段跨越页面的上下边界时，留待后续统一绘制
        if ((y2 <= pageHeight && y3 >= pageHeight)
            || (y2 >= pageHeight && y3 <= pageHeight)
            || (y2 <= 0 && y3 >= 0) || (y2 >= 0 && y3 <= 0)
        ) {
            // The comparisons are inclusive, so a segment ending exactly at 0 or pageHeight is
            // also held back. drawPendingEvents draws it later.
            spliceList.add(e)
            return false
        }
        // The curve runs from the midpoint of the previous event's two points, through the control
        // point at e's first point, to the midpoint of e's two points.
        linePath.reset()
        linePath.moveTo(
            ((x + x1) / 2).toFloat(),
            ((y + y1) / 2.0).toFloat()
        ) // 设置Path的起点
        linePath.quadTo(
            x2.toFloat(),
            y2.toFloat(),
            ((x3 + x2) / 2).toFloat(),
            ((y3 + y2) / 2.0).toFloat()
        ) // 设置贝塞尔曲线的控制点坐标和终点坐标
        // 画出贝塞尔曲线
        canvas.drawPath(linePath, mLinePaint)
        // True when the segment was drawn and e's first point lies within 0..pageHeight. The
        // callers here ignore this value.
        return !(y2 < 0) && !(y2 > pageHeight)
    }

    /**
     * Integer math before the float division: width 2 gives 2.0, and width 4 gives 10 / 3 ≈ 3.33.
     */
    fun scaleWidth(width: Int): Float = (width + 1) * 2 / 3.0f

    companion object {

        /**
         * Shared by every instance. It pads tile sizes and offsets in pixels.
         */
        var margin = 20f
            private set

        val maxCacheSize = if (AppServices.isDebug()) {
            12
        } else {
            8
        }

        /**
         * Shared, insertion-ordered list of ids that have rendered pages. addId keeps it free of
         * duplicates.
         */
        var cachedIds: LinkedList<Long> = LinkedList()
            private set

        fun addId(id: Long) {
            if (!cachedIds.contains(id)) cachedIds.add(id)
        }

        fun containsId(id: Long): Boolean {
            return cachedIds.contains(id)
        }

        fun removeId(id: Long) {
            cachedIds.remove(id)
        }

        /**
         * True only once the count passes the limit, for example 9 ids when the limit is 8.
         */
        fun isFull(): Boolean {
            return cachedIds.size > maxCacheSize
        }
    }
}
