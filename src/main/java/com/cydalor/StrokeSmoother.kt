/*
 * Turns pen samples into closely spaced curve points with widths and colors, and hands them to
 * callback. onTouchDown resets the stroke. onMove takes each sample's distance from the previous
 * one as its radius and keeps the last four samples. Once four exist, each move builds a curve
 * piece from them, subdivides it, sizes it with calculateWidths and sends only that piece through
 * onPathMoved; each piece starts at the previous piece's last point. onTouchUp ends the stroke
 * with onPathChanged, either curving to the lift point or, if no piece was drawn, emitting a tap
 * mark or short curve depending on state.
 */
package com.cydalor

import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin

open class StrokeSmoother {
    /**
     * Running width for the state 1 ramp: set to baseWidth / 4 on touch down and raised by 0.5 per
     * point. initStartNode reuses it as its own width counter.
     */
    private var startWidth = 0f
    /**
     * Set once any move's clamped distance exceeds 1; only then does state 4 lower taper.
     */
    private var hasLargeRadius = false
    /**
     * Previous pen position that onMove measures from. onTouchDown sets it, so moves must follow a
     * touch down.
     */
    private var lastPoint: Vector2? = null
    var callback: PathListener? = null
    /**
     * Holds only the latest piece; it is cleared before each subdivision, so callbacks receive
     * that piece rather than the whole stroke.
     */
    private val curvePoints: MutableList<ControlPoint> = ArrayList()
    /**
     * Sliding window of raw samples, never longer than four.
     */
    private val inputNodes: MutableList<ControlPoint> = ArrayList()
    /**
     * State 4 width factor: reset to 1 on touch down, then lowered by 0.005 per point to a floor
     * of 0.5, which takes about 100 points.
     */
    private var taper = 0.1f
    private var scale = 1.0f
    /**
     * Lets onMove and onTouchUp ignore input that has no touch down before it.
     */
    private var isTouching = false
    /**
     * Stays true until the first four-sample window is drawn. It decides whether the next piece is
     * a cubic half and whether onTouchUp treats the gesture as short.
     */
    private var isFirstTouch = true
    var color = -1
    var baseWidth = 12.0f
    private var padding = 4
    /**
     * Distances are clamped to maxRadiusRatio * Config.maxRadius(), and calculateWidths divides by
     * the same value.
     */
    private var maxRadiusRatio = 0.2f
    /**
     * Width mode: 1 and 2 vary width with speed, and 1 also ramps in from startWidth. 0, 3 and 4
     * use baseWidth, and 4 also tapers. 2 also changes how a short gesture ends. Any other value
     * gives width baseWidth / 2.
     */
    var state = 0

    /**
     * Largest straight gap allowed between consecutive output points; also the step used by
     * initStartNode.
     */
    private var segmentLimit = Config.segmentLimit()

    init {
        inputNodes.clear()
        curvePoints.clear()
    }

    // Splits the quadratic curve at its midpoint, recursing until each half is no longer than segmentLimit
    fun subdivideQuadratic(
        pcontrol: List<ControlPoint>,
        pCalPoint: MutableList<ControlPoint>
    ) {
        // Needs at least three points. Midpoints of the two legs, then the midpoint of those, give
        // the curve point at t = 0.5, and radii are blended the same way.
        val p0 = pcontrol[0]
        val p1 = pcontrol[1]
        val p2 = pcontrol[2]
        val leftCenter = divide(add(p0.position, p1.position), 2)
        val leftRadius = (p0.radius + p1.radius) / 2
        val rightCenter = divide(add(p1.position, p2.position), 2)
        val rightRadius = (p1.radius + p2.radius) / 2
        val centerPoint = divide(add(leftCenter, rightCenter), 2)
        val avgRadius = (leftRadius + rightRadius) / 2

        val distance0 = subtract(centerPoint, p0.position)
        // The test uses the straight distance to the midpoint. The left half is emitted first,
        // then the midpoint, then the right half, so output keeps curve order. Endpoints are never
        // emitted: with a limit of 4 and points (0,0), (10,0), (20,0), the output x values are
        // 2.5, 5, 7.5, 10, 12.5, 15, 17.5.
        if (Math.sqrt(
                (Math.pow(distance0.x.toDouble(), 2.0) +
                        Math.pow(distance0.y.toDouble(), 2.0))
            ) > segmentLimit
        ) {
            val children = ArrayList<ControlPoint>()
            children.add(p0)
            children.add(ControlPoint(leftCenter, leftRadius))
            children.add(ControlPoint(centerPoint, avgRadius))
            subdivideQuadratic(children, pCalPoint)
        }

        pCalPoint.add(ControlPoint(centerPoint, avgRadius))

        val dist2 = subtract(p2.position, centerPoint)
        if (Math.sqrt((Math.pow(dist2.x.toDouble(), 2.0) + Math.pow(dist2.y.toDouble(), 2.0))) > segmentLimit) {
            val children = ArrayList<ControlPoint>()
            children.add(ControlPoint(centerPoint, avgRadius))
            children.add(ControlPoint(rightCenter, rightRadius))
            children.add(p2)
            subdivideQuadratic(children, pCalPoint)
        }
    }

    // Splits the cubic curve at its midpoint, recursing until each half is no longer than segmentLimit
    fun subdivideCubic(
        pcontrol: List<ControlPoint>,
        pCalPoint: MutableList<ControlPoint>
    ) {
        // Needs four points. Two rounds of midpoints give the inner control points of each half,
        // and a third round gives the curve point at t = 0.5.
        val p0 = pcontrol[0]
        val p1 = pcontrol[1]
        val p2 = pcontrol[2]
        val p3 = pcontrol[3]
        val leftCenter = divide(add(p0.position, p1.position), 2)
        val leftRadius = (p0.radius + p1.radius) / 2
        val middleCenter = divide(add(p1.position, p2.position), 2)
        val middleRadius = (p1.radius + p2.radius) / 2
        val rightCenter = divide(add(p2.position, p3.position), 2)
        val rightRadius = (p2.radius + p3.radius) / 2
        val adjLeftCenter = divide(add(leftCenter, middleCenter), 2)
        val adjLeftRadius = (leftRadius + middleRadius) / 2
        val adjRightCenter = divide(add(middleCenter, rightCenter), 2)
        val adjRightRadius = (middleRadius + rightRadius) / 2
        val centerPoint = divide(add(adjLeftCenter, adjRightCenter), 2)
        val avgRadius = (adjLeftRadius + adjRightRadius) / 2

        val distance0 = subtract(centerPoint, p0.position)
        if (Math.sqrt((power(distance0.x, 2) + power(distance0.y, 2))) > segmentLimit) {
            val children = ArrayList<ControlPoint>()
            children.add(p0)
            children.add(ControlPoint(leftCenter, leftRadius))
            children.add(ControlPoint(adjLeftCenter, adjLeftRadius))
            children.add(ControlPoint(centerPoint, avgRadius))
            subdivideCubic(children, pCalPoint)
        }

        // As in the quadratic split, p0 and p3 are not emitted, so the last output point lies
        // within segmentLimit of p3.
        pCalPoint.add(ControlPoint(centerPoint, avgRadius))

        val distance1 = subtract(p3.position, centerPoint)
        if (Math.sqrt((power(distance1.x, 2) + power(distance1.y, 2))) > segmentLimit) {
            val children = ArrayList<ControlPoint>()
            children.add(ControlPoint(centerPoint, avgRadius))
            children.add(ControlPoint(adjRightCenter, adjRightRadius))
            children.add(ControlPoint(rightCenter, rightRadius))
            children.add(p3)
            subdivideCubic(children, pCalPoint)
        }
    }

    fun power(value: Float, exponent: Int): Double = value.toDouble().pow(exponent)

    // Derives each point's stroke width from its radius (pen speed) and the current state
    fun calculateWidths(pCalPoint: MutableList<ControlPoint>) {
        for (i in pCalPoint.indices) {
            val point = pCalPoint[i]
            var width = 0.0f
            if (1 == state || 2 == state) {
                // With cap = maxRadiusRatio * Config.maxRadius(), x is 1 for a still pen and 0 at
                // the cap. (2x - x²) eases between them, so x = 0.5 gives 0.75 * baseWidth.
                val radiusRatio = 1 - point.radius / (maxRadiusRatio * Config.maxRadius())
                width = (radiusRatio * 2 - radiusRatio * radiusRatio) * baseWidth
                // While startWidth is below the target, the width becomes startWidth + 0.5. With
                // baseWidth 12, points get 3.5, 4, 4.5 and so on until they catch up. startWidth
                // carries over between pieces of one stroke.
                if (1 == state && startWidth < width) {
                    startWidth += 0.5f
                    width = startWidth
                }
            } else if (state == 0 || 3 == state || 4 == state) {
                width = baseWidth
            }

            // Every state adds baseWidth / 2, so state 0 with baseWidth 12 gives 18. State 4 then
            // multiplies by taper.
            if (4 == state) {
                if (hasLargeRadius) taper = if (taper > 0.5) taper - 0.005f else 0.5f
                point.width = (width + baseWidth / 2) * taper
            } else point.width = width + baseWidth / 2

            // Both flag helpers return the colour they are given, so every point ends up with
            // this color.
            if (pCalPoint.size > 0) {
                if (pCalPoint.size == 1) {
                    point.color = this.computeNodeFlag(
                        point.position,
                        point.width / 2,
                        color
                    )
                } else if (pCalPoint.size > 1) {
                    val p1: Vector2
                    val p2: Vector2
                    // The last point pairs with its previous neighbour and every other point with
                    // its next one; i - 1 exists because size > 1 here.
                    if (i == pCalPoint.size - 1) {
                        p1 = pCalPoint[i].position
                        p2 = pCalPoint[i - 1].position
                    } else {
                        p1 = pCalPoint[i].position
                        p2 = pCalPoint[i + 1].position
                    }
                    point.color = this.computeSegmentFlag(
                        p1,
                        p2,
                        point.width / 2,
                        color
                    )
                }
            }

            replaceNode(pCalPoint, i, point)
        }
    }

    fun computeNodeFlag(pos: Vector2, halfMaxW: Float, reserve: Int): Int {
        val realX = pos.x + halfMaxW * cos(45.0 * Config.pi() / 180.0).toFloat()
        val realY = pos.y - halfMaxW * sin(45.0 * Config.pi() / 180.0).toFloat()
        return reserve
    }

    fun computeSegmentFlag(
        pos1: Vector2,
        pos2: Vector2,
        halfW: Float,
        mode: Int
    ): Int {
        return mode
    }

    /**
     * Uses the cubic split of subdivideCubic. pos1 gets the third control point of the left half
     * and pos2 the curve point at t = 0.5. onMove draws a quadratic from the previous piece's end
     * through these, which moves the stroke up to the middle of the latest window.
     */
    fun calcTwoNodes(pos1: ControlPoint, pos2: ControlPoint, pControl: List<ControlPoint>) {
        val p0 = pControl[0]
        val p1 = pControl[1]
        val p2 = pControl[2]
        val p3 = pControl[3]
        val leftCenter = divide(add(p0.position, p1.position), 2)
        val newPos1Radius = (p0.radius + p1.radius) / 2
        val middleCenter = divide(add(p1.position, p2.position), 2)
        val middleRadius = (p1.radius + p2.radius) / 2
        val rightCenter = divide(add(p2.position, p3.position), 2)
        val rightRadius = (p2.radius + p3.radius) / 2
        val adjLeftCenter = divide(add(leftCenter, middleCenter), 2)
        val adjLeftRadius = (newPos1Radius + middleRadius) / 2
        val adjRightCenter = divide(add(middleCenter, rightCenter), 2)
        val adjRightCenter2 = divide(add(adjLeftCenter, adjRightCenter), 2)
        val adjRightRadius = (middleRadius + rightRadius) / 2
        val avgRadius = (adjLeftRadius + adjRightRadius) / 2
        pos1.setPositionAndRadius(adjLeftCenter, adjLeftRadius)
        pos2.setPositionAndRadius(adjRightCenter2, avgRadius)
    }

    fun calcThreeNodes(
        pos1: ControlPoint,
        pos2: ControlPoint,
        pos3: ControlPoint,
        pControl: List<ControlPoint>
    ) {
        // pos1, pos2 and pos3 become the last three control points of the cubic's left half, so
        // (p0, pos1, pos2, pos3) traces the curve from p0 to t = 0.5.
        val p0 = pControl[0]
        val p1 = pControl[1]
        val p2 = pControl[2]
        val p3 = pControl[3]
        val leftCenter = divide(add(p0.position, p1.position), 2)
        val newPos1Radius = (p0.radius + p1.radius) / 2
        val middleCenter = divide(add(p1.position, p2.position), 2)
        val middleRadius = (p1.radius + p2.radius) / 2
        val rightCenter = divide(add(p2.position, p3.position), 2)
        val rightRadius = (p2.radius + p3.radius) / 2
        val adjLeftCenter = divide(add(leftCenter, middleCenter), 2)
        val adjLeftRadius = (newPos1Radius + middleRadius) / 2
        val adjRightCenter = divide(add(middleCenter, rightCenter), 2)
        val adjRightCenter2 = divide(add(adjLeftCenter, adjRightCenter), 2)
        val adjRightRadius = (middleRadius + rightRadius) / 2
        val avgRadius = (adjLeftRadius + adjRightRadius) / 2
        pos1.setPositionAndRadius(leftCenter, newPos1Radius)
        pos2.setPositionAndRadius(adjLeftCenter, adjLeftRadius)
        pos3.setPositionAndRadius(adjRightCenter2, avgRadius)
    }

    // Draws a short diagonal stroke for a tap that produced no curve
    fun initStartNode(nodepos: ControlPoint) {
        val cos = cos(
            45.0 * Config.pi() / 180.0
        )
        val sin = sin(
            45.0 * Config.pi() / 180.0
        )
        curvePoints.clear()
        startWidth = baseWidth
        nodepos.width = startWidth
        nodepos.color = computeNodeFlag(
            nodepos.position,
            nodepos.width / 2,
            color
        )
        // onTouchUp passes inputNodes[0], so that same object is changed here and shared with
        // curvePoints.
        curvePoints.add(nodepos)
        // Starts half a base width back from the tap along the diagonal, so the mark runs through
        // the tap point.
        val x0 = nodepos.position.x - baseWidth / 2 * cos
        val y0 = nodepos.position.y - baseWidth / 2 * sin
        var offset = segmentLimit.toDouble()
        // Nodes are spaced segmentLimit apart until the offset reaches baseWidth + 2 * padding.
        // Widths step by 1 toward that bound and then back off: with baseWidth 12, padding 4 and a
        // limit of 2, nine nodes get widths 13 to 20, then 19.
        while (offset < baseWidth + padding * 2) {
            val newNode = ControlPoint()
            newNode.width = if (startWidth < baseWidth + padding * 2) ++startWidth
            else --startWidth
            newNode.position.x = (x0 + offset * cos).toFloat()
            newNode.position.y = (y0 + offset * sin).toFloat()
            newNode.color = computeNodeFlag(
                newNode.position,
                newNode.width / 2,
                color
            )
            curvePoints.add(newNode)
            offset += segmentLimit.toDouble()
        }
        callback?.onPathChanged(curvePoints)
    }

    fun onMove(event: PenPoint) {
        if (isTouching) {
            val pos = Vector2(event.x, event.y)
            val dx = pos.x - lastPoint!!.x
            val dy = pos.y - lastPoint!!.y
            // The distance since the previous sample becomes the radius. A faster pen gives a
            // larger radius and so, in states 1 and 2, a thinner line.
            var distance = Math.sqrt((dx * dx + dy * dy).toDouble())
            if (distance > maxRadiusRatio * Config.maxRadius()) {
                distance = (maxRadiusRatio * Config.maxRadius()).toDouble()
            }
            val newNode = ControlPoint()
            newNode.position = pos
            newNode.radius = distance.toFloat()
            if (newNode.radius > 1) hasLargeRadius = true
            inputNodes.add(newNode)
            // only the last four input points are kept as control points
            if (inputNodes.size > 4) inputNodes.removeFirst()
            // Nothing is drawn until the window holds the touch-down point plus three moves.
            if (inputNodes.size == 4) {
                val pControl = ArrayList<ControlPoint>()
                // The first piece is the cubic's left half, from the touch-down point to the
                // window's midpoint.
                if (isFirstTouch) {
                    isFirstTouch = false
                    val newPos1 = ControlPoint()
                    val newPos2 = ControlPoint()
                    val newPos3 = ControlPoint()
                    pControl.add(inputNodes[0])
                    pControl.add(inputNodes[1])
                    pControl.add(inputNodes[2])
                    pControl.add(inputNodes[3])
                    calcThreeNodes(newPos1, newPos2, newPos3, pControl)
                    pControl.clear()
                    pControl.add(inputNodes[0])
                    pControl.add(newPos1)
                    pControl.add(newPos2)
                    pControl.add(newPos3)
                    curvePoints.clear()
                    subdivideCubic(pControl, curvePoints)
                } else {
                    val pos1 = ControlPoint()
                    val pos2 = ControlPoint()
                    pControl.add(inputNodes[0])
                    pControl.add(inputNodes[1])
                    pControl.add(inputNodes[2])
                    pControl.add(inputNodes[3])
                    calcTwoNodes(pos1, pos2, pControl)
                    pControl.clear()

                    // Read before curvePoints is cleared. The previous piece's last point starts
                    // the new piece, so the pieces join, and it is not emitted again.
                    pControl.add(curvePoints.last())
                    pControl.add(pos1)
                    pControl.add(pos2)
                    curvePoints.clear()
                    subdivideQuadratic(
                        pControl,
                        curvePoints
                    )
                }
                // Widths are computed for this piece only. The state 1 ramp and the taper continue
                // through startWidth and taper.
                calculateWidths(curvePoints)
                callback?.onPathMoved(curvePoints)
            }
            // Updated on every move, even before four samples exist.
            lastPoint = pos
        }
    }

    fun onTouchDown(event: PenPoint) {
        isTouching = true
        isFirstTouch = true
        inputNodes.clear()
        curvePoints.clear()
        startWidth = baseWidth / 4
        lastPoint = Vector2(event.x, event.y)
        val newNode = ControlPoint(Vector2(event.x, event.y), 0.0f)
        newNode.width = baseWidth * 2
        inputNodes.add(newNode)
        hasLargeRadius = false
        taper = 1.0f
    }

    fun onTouchUp(event: PenPoint) {
        if (isTouching) {
            // A true flag here means fewer than three moves arrived, so no piece was drawn.
            if (isFirstTouch) when (state) {
                0, 1, 3, 4 -> {
                    // Outside state 2, a short gesture becomes a fixed tap mark at the touch-down
                    // point, whatever moves came before.
                    initStartNode(inputNodes[0])
                }

                2 -> {
                    // State 2 instead appends the lift point and draws the curve that two to four
                    // points allow.
                    val pos = Vector2(event.x, event.y)
                    lastPoint = inputNodes.last().position
                    val dx = pos.x - lastPoint!!.x
                    val dy = pos.y - lastPoint!!.y
                    var distance = Math.sqrt((dx * dx + dy * dy).toDouble()).toFloat()
                    if (distance > maxRadiusRatio * Config.maxRadius()) {
                        distance = Config.maxRadius() * maxRadiusRatio
                    }
                    val newNode = ControlPoint()
                    newNode.position = pos
                    newNode.radius = distance
                    inputNodes.add(newNode)
                    // With four points the whole cubic is drawn, not just its first half as in
                    // onMove.
                    if (inputNodes.size == 4) {
                        curvePoints.clear()
                        subdivideCubic(inputNodes, curvePoints)
                        calculateWidths(curvePoints)
                        callback?.onPathChanged(curvePoints)
                    } else if (inputNodes.size == 3) {
                        curvePoints.clear()
                        subdivideQuadratic(inputNodes, curvePoints)
                        calculateWidths(curvePoints)
                        callback?.onPathChanged(curvePoints)
                    } else if (inputNodes.size == 2) {
                        // insert a midpoint so the two points can be drawn as a quadratic curve
                        val newNode = ControlPoint()
                        newNode.position = divide(
                            add(
                                inputNodes[0].position,
                                inputNodes[1].position
                            ), 2
                        )
                        newNode.radius =
                            (inputNodes[0].radius + inputNodes[1].radius) / 2.0f
                        // Inserted at index 1 so the list reads start, midpoint, end. A control
                        // point on the midpoint makes the quadratic a straight segment.
                        inputNodes.add(1, newNode)
                        curvePoints.clear()
                        subdivideQuadratic(inputNodes, curvePoints)
                        calculateWidths(curvePoints)
                        callback?.onPathChanged(curvePoints)
                    } else if (inputNodes.size == 1) {
                        callback?.onPathChanged(inputNodes)
                    }
                }
            } else {
                // Once filled, the window stays at four, so this holds whenever a piece was drawn.
                if (inputNodes.size == 4) {
                    // The window's first node takes the values of the last drawn point, so the
                    // final curve continues from the drawn stroke.
                    if (curvePoints.size > 0) replaceNode(inputNodes, 0, curvePoints.last())
                    val pos2 = Vector2(event.x, event.y)
                    lastPoint = inputNodes.last().position
                    val dx = pos2.x - lastPoint!!.x
                    val dy = pos2.y - lastPoint!!.y
                    // Measured from the last sample's old position before replaceNode overwrites
                    // that node below.
                    var distance = Math.sqrt((dx * dx + dy * dy).toDouble()).toFloat()

                    if (distance > maxRadiusRatio * Config.maxRadius()) {
                        distance = Config.maxRadius() * maxRadiusRatio
                    }

                    val newPos2 = ControlPoint()
                    newPos2.position = Vector2(event.x, event.y)
                    newPos2.radius = distance
                    // The last sample is overwritten, not appended. The final cubic runs from the
                    // last drawn point to the lift point, with the two middle samples as control
                    // points, and ends within segmentLimit of the lift point.
                    replaceNode(inputNodes, 3, newPos2)
                    curvePoints.clear()
                    subdivideCubic(inputNodes, curvePoints)
                }
                calculateWidths(curvePoints)
                callback?.onPathChanged(curvePoints)
            }
        }
        // Reset after every lift, whether or not anything was drawn.
        isTouching = false
        isFirstTouch = true
        hasLargeRadius = false
    }
}
