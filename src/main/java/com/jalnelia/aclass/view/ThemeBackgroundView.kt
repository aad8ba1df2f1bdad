/*
 * Draws a theme's background picture inside a FrameLayout, placed at a rectangle given as
 * fractions of the view's size. Whenever the view gets a non-zero size, loadTheme turns those
 * fractions into a pixel rect and asks the image loader for a bitmap of that size. The loader
 * callback stores the bitmap and posts a redraw, and onDraw scales it into the rect. theme has to
 * be set before layout, or loadTheme called by hand.
 */
package com.jalnelia.aclass.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.widget.FrameLayout

import com.velnovio.data_module.enitiy.CourseInfo
import com.velnovio.framework.activity.BaseActivity
import com.velnovio.proxy.AppServices

open class ThemeBackgroundView(context: Context) : FrameLayout(context) {
    val rect = Rect()
    var bitmap: Bitmap? = null
    var theme: CourseInfo.Theme? = null
    var mContext: Context = context

    init {
        // A layout skips its own onDraw unless asked, and onDraw draws the theme picture.
        setWillNotDraw(false)
    }

    /**
     * Maps a 0..1 fraction to pixels; for example 0.25 of 400 gives 100, and any fraction outside
     * that range gives 0.
     */
    private fun toPixels(fraction: Double, length: Int): Int {
        return if (fraction > 1 || fraction < 0) {
            0
        } else {
            (length * fraction).toInt()
        }
    }

    /**
     * 加载主题背景
     */
    fun loadTheme() {
        val theme = this.theme
        if (theme != null) {
            val url = theme.getBackgroundImage().getUrl()
            // Here width and height still mean the view's size. The locals declared below shadow
            // them only afterwards, so the loader gets the picture's own pixel size.
            val left = toPixels(theme.getBackgroundImage().getLeft(), width)
            val top = toPixels(theme.getBackgroundImage().getTop(), height)
            val width = toPixels(theme.getBackgroundImage().getWidth(), width)
            val height = toPixels(theme.getBackgroundImage().getHeight(), height)
            rect.set(left, top, left + width, top + height)
            // The cast throws unless mContext is a BaseActivity, and no load starts once that
            // activity is destroyed.
            if ((mContext as BaseActivity).isDestroyed) {
                return
            }
            AppServices.getImageLoader().loadBitmap(mContext, url, width, height) {
                bitmap = it
                postInvalidate()
            }
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        bitmap?.run {
            if (canvas != null) {
                canvas.drawBitmap(this, null, rect, Paint())
            }
        }
    }

    /**
     * A zero width or height would give an empty rect, so only real sizes trigger a reload.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w == 0 || h == 0) {
            return
        }
        loadTheme()
    }
}
