/*
 * Plain JUnit test of StrokeSmoother, fed touch-down, moves and touch-up by hand. Collector takes
 * the PathListener role and gathers every emitted ControlPoint. Only addStrokes calls count as
 * finished strokes, while addStrokesSilently adds points without counting. One test drives a
 * straight horizontal move and checks spacing, colour and tapering width. The other drives a tap
 * with no moves, which must still give a short stroke.
 */
package com.cydalor

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class StrokeSmootherTest {

    private class Collector : PathListener {
        val points = ArrayList<ControlPoint>()
        var finished = 0

        override fun addStrokes(list: List<ControlPoint>) {
            points.addAll(list)
            // Counts finishing calls; both tests expect exactly one per touch-up.
            finished++
        }

        override fun addStrokesSilently(list: List<ControlPoint>) {
            points.addAll(list)
        }
    }

    /**
     * Each test gets a fresh smoother wired to its own collector, with colour 0xFFEC3450 and base
     * width 6.
     */
    private fun smoother(collector: Collector) = StrokeSmoother().apply {
        callback = collector
        state = 4
        color = 0xFFEC3450.toInt()
        baseWidth = 6f
    }

    @Test
    fun straightMoveGivesEvenlySpacedTaperingPointsOnTheLine() {
        val collector = Collector()
        val smoother = smoother(collector)
        smoother.onTouchDown(PenPoint(0f, 100f, 0f, 0, 1))
        // Ten moves at x 10, 20 … 100, all on y 100.
        for (x in 10..100 step 10) {
            smoother.onMove(PenPoint(x.toFloat(), 100f, 0f, 0, 2))
        }
        smoother.onTouchUp(PenPoint(100f, 100f, 0f, 0, 3))

        val points = collector.points
        assertTrue(points.size > 50)
        assertEquals(1, collector.finished)
        // Starts at 0, the touch-down x, so the first point's gap is measured from there.
        var lastX = 0f
        for (p in points) {
            assertEquals(100f, p.position.y, 0.001f)
            // consecutive points at most a segment limit apart
            assertTrue("gap at $p", Math.abs(p.position.x - lastX) <= Config.segmentLimit() + 0.001f)
            assertEquals(0xFFEC3450.toInt(), p.color)
            lastX = p.position.x
        }
        // The stroke must reach nearly to the touch-up point at x 100.
        assertTrue(points.last().position.x > 99f)
        // The pen tapers once it moves: about 1.5 base widths at first, thinner towards the end.
        assertEquals(9f, points.first().width, 0.1f)
        assertTrue(points.last().width < points.first().width - 1f)
    }

    @Test
    fun tapDrawsTheShortStartStroke() {
        val collector = Collector()
        val smoother = smoother(collector)
        smoother.onTouchDown(PenPoint(50f, 50f, 0f, 0, 1))
        // Down and up at the same point, with no moves in between.
        smoother.onTouchUp(PenPoint(50f, 50f, 0f, 0, 3))

        assertEquals(1, collector.finished)
        assertFalse(collector.points.isEmpty())
        val first = collector.points.first()
        val last = collector.points.last()
        // a run down and right along the diagonal, growing from the base width
        assertTrue(last.position.x > first.position.x)
        // x and y grow equally, so the run follows the 45-degree diagonal.
        assertEquals(last.position.x - first.position.x, last.position.y - first.position.y, 0.01f)
        assertTrue(last.width > first.width)
    }
}
