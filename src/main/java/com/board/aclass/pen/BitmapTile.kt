/*
 * Wraps one rendered bitmap and reads its memory size through BitmapUtils each time it is asked.
 */
package com.board.aclass.pen

import android.graphics.Bitmap
import com.base.view.BitmapUtils

/**
 * A rendered slice of a stroke, sized by its bitmap's bytes.
 */
class BitmapTile(val bitmap: Bitmap) {
    val byteSize: Int
        get() = BitmapUtils.getByteCount(bitmap)
}
