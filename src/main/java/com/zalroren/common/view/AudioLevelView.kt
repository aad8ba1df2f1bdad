/*
 * Draws a five-cell vertical meter: setLevel clamps and stores a level, litCells turns it into a
 * count, and onDraw paints the cells from the bottom up, lit or dimmed.
 */
package com.zalroren.common.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * 音量指示: 自下而上点亮的格子, 格数随音量等级 (0 静音 .. MAX_LEVEL 最大) 变化
 */
class AudioLevelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    companion object {
        const val MAX_LEVEL = 9
        private const val CELL_COUNT = 5
    }

    private val onPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#2BD36B") }
    private val offPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#66FFFFFF") }

    private var currentLevel = 0

    /**
     * Values outside 0..MAX_LEVEL are clamped; only a change redraws.
     */
    fun setLevel(level: Int) {
        val clamped = level.coerceIn(0, MAX_LEVEL)
        if (clamped != currentLevel) {
            currentLevel = clamped
            invalidate()
        }
    }

    /**
     * The number of lit cells, for example level 9 lights all 5 and level 2 lights 1.
     */
    fun litCells(): Int = (currentLevel * CELL_COUNT + MAX_LEVEL - 1) / MAX_LEVEL

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Nine equal slots, five cells with a gap between each: a 90px-tall view gives 10px cells.
        val cellHeight = height.toFloat() / (CELL_COUNT * 2 - 1)
        // Rounded up: level 1 gives (5 + 8) / 9 = 1, level 2 gives 18 / 9 = 2 and level 9 gives 5,
        // so any level above 0 lights at least one cell.
        val lit = litCells()
        for (i in 0 until CELL_COUNT) {
            // Cell i's bottom sits 2i slots up, at 90, 70, 50 and so on, so cell 0 is the lowest.
            val bottom = height - i * cellHeight * 2
            canvas.drawRect(0f, bottom - cellHeight, width.toFloat(), bottom, if (i < lit) onPaint else offPaint)
        }
    }
}
