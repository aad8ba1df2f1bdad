/*
 * Receives pen events and passes them to a StrokeSmoother, which calls back addStrokes or
 * addStrokesSilently with ControlPoints that are appended to historyStrokes and activeStrokes.
 * renderRegion then draws activeStrokes into the overlay or back canvas, shifted into the region's
 * own coordinates. drawNode measures each node from lastNode, so nodes must be drawn in stroke
 * order, and reset must run between strokes. For the back canvas, rectCache keeps, per region
 * rect, the stroke index and last node reached, so a later call carries on from there. Both
 * canvases must have bitmaps attached before rendering, because renderRegion detaches them when it
 * finishes.
 */
package com.cydalor

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.graphics.RectF
import com.velnovio.proxy.AppConfig
import com.velnovio.proxy.PenDebugSwitches
import kotlin.math.min

class WhiteBoardRenderer : PathListener {
    private val paint = Paint()
    private var strokes: MutableList<ControlPoint> = ArrayList<ControlPoint>()
    private val historyStrokes: MutableList<ControlPoint> = ArrayList<ControlPoint>()
    private val activeStrokes: MutableList<ControlPoint> = ArrayList()
    val smoother = StrokeSmoother()
    private val points: MutableList<PointF?> = ArrayList<PointF?>()
    var originX: Float = 0f
    var originY: Float = 0f
    private var nodeCount = 0
    var backCanvas: Canvas? = null
        set(backCanvas) {
            field = backCanvas
        }
    private val rectCache: MutableMap<RectF?, CacheData?> =
        LinkedHashMap<RectF?, CacheData?>()
    private var lastX = 0f
    private var lastY = 0f
    var overlayCanvas: Canvas? = null
        set(overlayCanvas) {
            field = overlayCanvas
        }
    private var lastNode: ControlPoint? = null
    private var dirtyRect: RectF? = null
    /**
     * Only addStrokes sets this to true; addStrokesSilently appends the same lists without setting
     * it.
     */
    var isDirty: Boolean = false
        private set


    init {
        smoother.callback = this
        smoother.state = 4
        paint.setStyle(Paint.Style.FILL)
        paint.setStrokeCap(Paint.Cap.ROUND)
        paint.setStrokeJoin(Paint.Join.ROUND)
        paint.setAlpha(255)
        paint.setFilterBitmap(true)
        paint.setAntiAlias(true)
        paint.setStrokeMiter(1f)

        nodeCount = 1
    }

    override fun addStrokes(list: List<ControlPoint>) {
        historyStrokes.addAll(list)
        activeStrokes.addAll(list)
        isDirty = true // 标记有新笔画
    }

    override fun addStrokesSilently(list: List<ControlPoint>) {
        historyStrokes.addAll(list)
        activeStrokes.addAll(list)
    }

    fun onMove(event: PenPoint) {
        smoother.onMove(event)
        lastX = event.x
        lastY = event.y
    }

    fun onDown(event: PenPoint) {
        smoother.onTouchDown(event)
    }

    /**
     * Three zero-pressure copies of the up position go through onMove before the stroke ends.
     */
    fun onUp(event: PenPoint) {
        for (i in 1 until 4) {
            onMove(
                PenPoint(
                    event.x, event.y, 0f, 0,
                    2
                )
            )
        }
        smoother.onTouchUp(event)
    }

    fun drawInterpolatedDots(
        canvas: Canvas,
        x1: Float,
        y1: Float,
        radius1: Float,
        x2: Float,
        y2: Float,
        radius2: Float,
        distance: Float,
        paint: Paint
    ) {
        // Dots are spaced about 0.7 of the smaller radius apart, plus one. For example, distance
        // 10 with radii 2 and 4 gives 0.7*10/2 = 3.5, which truncates to 3, so 4 dots are drawn.
        val count = (0.7 * distance / min(radius1.toDouble(), radius2.toDouble())).toInt() + 1
        val dx = (x2 - x1) / count
        val dy = (y2 - y1) / count
        val dr = (radius2 - radius1) / count
        // Each step moves by one count-th of the gap and radius change. The loop runs count times
        // from the start point, so the last dot lands one step short of (x2, y2); the current
        // node's own position is reached by the next segment.
        var x = x1
        var y = y1
        var radius = radius1
        for (i in 0 until count) {
            // Dividing by 1.0f leaves rx equal to ry, so each dot is a circle.
            val rx = radius / 1.0f
            val ry = radius
            val rectF = RectF()
            rectF.set(x - rx, y - ry, x + rx, y + ry)
            canvas.drawOval(rectF, paint)
            x += dx
            y += dy
            radius += dr
        }
    }

    fun renderRegion(rect: RectF, overlay: Boolean, point: Point?) {
        // The region's top-left corner is recorded once in points, and duplicates are skipped.
        val point = PointF(rect.left, rect.top)
        if (!points.contains(point)) {
            points.add(point)
        }
        val canvas = if (overlay) overlayCanvas else backCanvas
        // Only the back canvas uses the cache. The stored index is the last node drawn, so
        // resuming draws that node once more.
        val cacheData = if (!overlay) rectCache[rect] else null
        val startIndex = cacheData?.strokeIndex ?: 0
        // For the overlay, lastNode carries over from the previous call, so the overlay stroke
        // continues where it stopped.
        lastNode = if (!overlay) cacheData?.lastPoint else lastNode

        var i = startIndex
        while (i < activeStrokes.size) {
            // Only the final active node is flagged as last, so close-point skipping never drops
            // the end of the data.
            drawNode(activeStrokes.get(i), canvas, rect, overlay, i == activeStrokes.size - 1)
            if (!overlay) {
                // The cache is rewritten after every node, so it holds the index and the lastNode
                // that drawNode has just updated.
                rectCache.put(rect, CacheData(i, lastNode))
            }
            i++
        }
        // Detaching the bitmaps means the caller must attach a bitmap again before the next
        // renderRegion call.
        if (overlayCanvas != null) overlayCanvas!!.setBitmap(null)
        if (backCanvas != null) backCanvas!!.setBitmap(null)
    }

    fun drawNode(
        pointNode: ControlPoint,
        canvas: Canvas?,
        rect: RectF,
        overlay: Boolean,
        isLast: Boolean
    ) {
        val cp = lastNode
        var distanceTooClose = false

        // 计算距离
        var distance = 0.0 // 计算和前一个点之间的距离
        // The first node after reset has no previous node, so its distance stays 0.
        if (cp != null) {
            val pointF = subtract(cp.position, pointNode.position)
            distance = Math.hypot(pointF.x.toDouble(), pointF.y.toDouble())
            distanceTooClose = distance < 3
        }

        val rectF = pointNode.toRectF()

        paint.color = pointNode.color

        // 调整矩形到相对坐标
        val drawRect = RectF(
            rectF.left - rect.left,
            rectF.top - rect.top,
            rectF.right - rect.left,
            rectF.bottom - rect.top
        )

        // Only the vertical bounds are checked, with a 3-unit margin, and the overlay is never
        // culled. A culled node also leaves lastNode unchanged, so the next node is measured from
        // the earlier node.
        if ((rect.bottom + 3 < rectF.top || rect.top - 3 > rectF.bottom) && !overlay) {
            return
        }

        if (AppConfig.getConfig(PenDebugSwitches::class.java).isSkipClosePoints) {
            // 距离太近且不是最后一个点，直接跳过
            if (distanceTooClose && !isLast) {
                return
            }

            // On the first node, dirtyRect is the node's own rect, so the dots start and end at
            // the same place. Otherwise it is the previous node's rect, shifted into the same
            // region coordinates as drawRect.
            if (lastNode == null) {
                dirtyRect = drawRect
            } else {
                dirtyRect = lastNode!!.toRectF()
                dirtyRect!!.offset(-rect.left, -rect.top)
            }

            if (canvas != null) {
                // The dots fill the gap from the previous center to the current one, with radii
                // going from half of each rect's height.
                drawInterpolatedDots(
                    canvas,
                    dirtyRect!!.centerX(),
                    dirtyRect!!.centerY(),
                    dirtyRect!!.height() / 2,
                    drawRect.centerX(),
                    drawRect.centerY(),
                    drawRect.height() / 2,
                    distance.toFloat(),
                    paint
                )
            }
        } else if (canvas != null) {
            // 直接画点
            canvas.drawOval(drawRect, paint)
        }

        if (AppConfig.getConfig(PenDebugSwitches::class.java).isDrawLineBounds) {
        }

        nodeCount++
        lastNode = pointNode
    }

    /**
     * Clearing lastNode stops the next stroke's first node from being joined to the previous
     * stroke.
     */
    fun reset() {
        dirtyRect = null
        lastNode = null
    }
}
