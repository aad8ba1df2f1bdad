/*
 * page is 0-based inside the class and shown 1-based. The arrows go through turnTo, which checks
 * bounds and scrolls the board, while the label changes only when a caller calls setPage again.
 * The companion keeps the container given to attachContainer, so changing belowBoard updates the
 * gravity of every tools view in it, and views built later read belowBoard in init.
 */
package com.jalnelia.aclass.view

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A page's page tools, shown in the container below the board: previous page, "page/max" and
 * next page. Turning a page scrolls the page's board there, which syncs the position to the
 * class. Below the board the tools are centred; beside it they keep to the end.
 */
class BottomPageToolsView(context: Context, private val coursePageView: CoursePageView) : LinearLayout(context) {
    private val prevView = ImageView(context)
    private val nextView = ImageView(context)
    private val pageLabel = TextView(context)
    private var page = 0
    private var maxPage = 0

    init {
        orientation = HORIZONTAL
        gravity = toolsGravity()
        prevView.setImageResource(android.R.drawable.ic_media_previous)
        nextView.setImageResource(android.R.drawable.ic_media_next)
        pageLabel.gravity = Gravity.CENTER
        addView(prevView)
        addView(pageLabel)
        addView(nextView)
        prevView.setOnClickListener { turnTo(page - 1) }
        nextView.setOnClickListener { turnTo(page + 1) }
    }

    fun getCoursePageView(): CoursePageView = coursePageView

    fun reset() {
        setPage(0, 0)
    }

    fun setPage(page: Int, maxPage: Int) {
        this.page = page
        this.maxPage = maxPage
        // For example, page 2 of 5 shows "3/5"; reset shows "1/0" with both arrows disabled.
        pageLabel.text = String.format("%d/%d", page + 1, maxPage)
        prevView.isEnabled = page > 0
        nextView.isEnabled = page < maxPage - 1
    }

    private fun turnTo(target: Int) {
        // Out-of-range targets do nothing, which also covers a maxPage of 0.
        if (target < 0 || target >= maxPage) {
            return
        }
        val board = coursePageView.boardView
        // Pages are stacked, each virtualHeight tall, so page 3 starts at 3 * virtualHeight with x
        // kept at 0.
        board.scrollToPosition(0, target * board.virtualHeight)
    }

    companion object {
        /**
         * Shared by all instances; only those of its children that are BottomPageToolsView are
         * touched.
         */
        private var container: FrameLayout? = null

        /**
         * Whether the tools sit below the board (else beside it); applied to the tools shown.
         */
        var belowBoard = true
            set(value) {
                field = value
                container?.let {
                    for (i in 0 until it.childCount) {
                        (it.getChildAt(i) as? BottomPageToolsView)?.gravity = toolsGravity()
                    }
                }
            }

        /**
         * Both placements keep the tools at the bottom; only the horizontal placement changes.
         */
        private fun toolsGravity(): Int =
            if (belowBoard) Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM else Gravity.END or Gravity.BOTTOM

        fun attachContainer(container: FrameLayout) {
            this.container = container
        }
    }
}
