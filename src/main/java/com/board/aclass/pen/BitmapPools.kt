/*
 * One shared pool of bitmaps, reached through getInstance, with every method synchronized on that
 * instance.
 */
package com.board.aclass.pen

import android.graphics.Bitmap

/**
 * Keeps released page bitmaps for reuse. get() hands out a kept bitmap of the same size and config,
 * cleared, or a new one; put() keeps a bitmap until the pool holds maxSize of them.
 */
class BitmapPools private constructor() {

    private val pool = ArrayList<Bitmap>()
    private val maxSize = 16

    @Synchronized
    fun get(width: Int, height: Int, config: Bitmap.Config): Bitmap {
        // Scans from the oldest kept bitmap. Recycled bitmaps found along the way are removed for
        // good.
        val iterator = pool.iterator()
        while (iterator.hasNext()) {
            val bitmap = iterator.next()
            if (bitmap.isRecycled) {
                iterator.remove()
                continue
            }
            // Only an exact match of width, height and config is reused. For example, a 100×100
            // ARGB_8888 request won't take a 200×100 bitmap.
            if (bitmap.width == width && bitmap.height == height && bitmap.config == config) {
                iterator.remove()
                // Cleared to transparent, so no old drawing shows through.
                bitmap.eraseColor(0)
                return bitmap
            }
        }
        return Bitmap.createBitmap(width, height, config)
    }

    @Synchronized
    fun put(bitmap: Bitmap) {
        // A recycled bitmap, or one already kept, is ignored.
        if (bitmap.isRecycled || pool.contains(bitmap)) {
            return
        }
        if (pool.size >= maxSize) {
            // When the pool is full, the oldest kept bitmap is dropped to make room.
            pool.removeAt(0)
        }
        pool.add(bitmap)
    }

    @Synchronized
    fun clear() {
        pool.clear()
    }

    companion object {
        private val instance = BitmapPools()

        fun getInstance(): BitmapPools {
            return instance
        }
    }
}
