/*
 * Draggable video panel with a texture view and a name label that edits its parent's FrameLayout
 * params. After the first layout it is placed at the bottom of the screen. Each drag then moves
 * its left and top margins, clamped to a screen size taken as landscape. It consumes every touch
 * itself.
 */
package com.zalroren.common.view

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.TextureView
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.torch_pxx.res.databinding.VideoWallViewBinding

class VideoWallView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {
    private val binding: VideoWallViewBinding = VideoWallViewBinding.inflate(
        LayoutInflater.from(
            context
        ), this, true
    )
    private val screenSize = Point()
    private var lastX = 0
    private var lastY = 0
    private var downX = 0
    private var downY = 0

    /**
     * Supplies the two-argument constructor that layout inflation calls, since the default
     * arguments above create no JVM overloads.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        // Posted so that height is known; a top margin of screen short side minus height, e.g.
        // 1080 - 300 = 780, puts the bottom edge at the screen bottom.
        post {
            measureScreenSize()
            val layoutParams = layoutParams as FrameLayout.LayoutParams
            layoutParams.setMargins(0, screenSize.y - height, 0, 0)
            setLayoutParams(layoutParams)
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        val x = event.x.toInt()
        val y = event.y.toInt()
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x.toInt()
                downY = event.y.toInt()
            }
            MotionEvent.ACTION_MOVE -> {
                // Offsets are measured from the down point in view coordinates; because the view
                // moves with the finger, this keeps that point under it.
                val moveX = event.x - downX
                val moveY = event.y - downY
                // A move is applied only when both offsets are nonzero.
                if (moveX != 0f && moveY != 0f) {
                    var newLeft = (getLeft() + moveX).toInt()
                    var newRight = (getRight() + moveX).toInt()
                    var newTop = (getTop() + moveY).toInt()
                    var newBottom = (getBottom() + moveY).toInt()

                    // Clamping keeps the size: with width 400 and screen 2400, a newRight of 2550
                    // becomes 2400 and newLeft becomes 2000.
                    if (newLeft < 0) {
                        newLeft = 0
                        newRight = newLeft + getWidth()
                    } else if (newRight > screenSize.x) {
                        newRight = screenSize.x
                        newLeft = newRight - getWidth()
                    }

                    if (newTop < 0) {
                        newTop = 0
                        newBottom = newTop + getHeight()
                    } else if (newBottom > screenSize.y) {
                        newBottom = screenSize.y
                        newTop = newBottom - getHeight()
                    }

                    val layoutParams = layoutParams as FrameLayout.LayoutParams
                    layoutParams.setMargins(newLeft, newTop, 0, 0)
                    setLayoutParams(layoutParams)
                }
            }
        }
        lastX = x
        lastY = y
        // Every event is consumed and super is never called, so child views never receive touches.
        return true
    }

    fun getTextureView(): TextureView {
        return binding.textureView
    }

    fun setName(name: String) {
        binding.tvName.setText(name)
    }

    // 取屏幕真实尺寸, 保证x为较长边
    private fun measureScreenSize() {
        val windowManager = getContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getRealSize(screenSize)
        var longSide = screenSize.x
        var shortSide = screenSize.y
        if (longSide <= shortSide) {
            longSide = screenSize.y
            shortSide = screenSize.x
        }
        // Sets x to the long side and y to the short side, e.g. 1080x2400 becomes 2400x1080.
        screenSize[longSide] = shortSide
    }

}
