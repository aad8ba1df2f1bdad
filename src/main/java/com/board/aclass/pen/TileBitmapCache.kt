/*
 * A process-wide memory cache of rendered stroke tiles, keyed by Long. getInstance returns the
 * single instance, and callers read and write the LruCache from getCache directly. Each value is a
 * SoftReference, so a hit may hold a tile the garbage collector has already cleared, and readers
 * must check for null.
 */
package com.board.aclass.pen

import android.content.Context
import android.util.LruCache
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator
import com.jalnelia.aclass.YKApplication
import java.lang.ref.SoftReference
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ThreadFactory

class TileBitmapCache private constructor() {

    private val pendingTasks: MutableMap<Long?, Future<*>?> = LinkedHashMap()
    private val memoryCache: LruCache<Long?, SoftReference<BitmapTile?>?>

    init {
        val application: YKApplication = YKApplication.the()
        // The limit is in bytes, the same unit sizeOf reports.
        val cacheSize: Int = computeCacheSize(application)
        this.memoryCache =
            object : LruCache<Long?, SoftReference<BitmapTile?>?>(cacheSize) {
                // A cleared soft reference counts as 1. LruCache records the size at insertion, so
                // a later clear does not shrink the total.
                protected override fun sizeOf(key: Long?, bitmap: SoftReference<BitmapTile?>?): Int {
                    // Example: a fresh 512×512 ARGB_8888 tile counts 1,048,576 bytes.
                    val tile: BitmapTile? = bitmap?.get()
                    if (tile == null) return 1
                    return tile.byteSize.toInt()
                }
            }
    }

    private fun computeCacheSize(context: Context): Int {
        // The limit sizes the cache for two screens of bitmaps, bounded by the 0.2 and 0.4 memory
        // ratios.
        return MemorySizeCalculator.Builder(context).setMemoryCacheScreens(2f).setLowMemoryMaxSizeMultiplier(0.2f).setMaxSizeMultiplier(0.4f)
            .build().memoryCacheSize
    }

    fun getCache(): LruCache<Long?, SoftReference<BitmapTile?>?> {
        // Returns the live cache, not a copy, so callers' puts and removes change it.
        return this.memoryCache
    }

    companion object {
        /**
         * Created eagerly, so YKApplication.the() must already be available.
         */
        private val instance: TileBitmapCache = TileBitmapCache()
        private var executor: ScheduledExecutorService =
            Executors.newScheduledThreadPool(3, ThreadFactory { runnable -> Thread(runnable, "BitmapCache") })


        /**
         * The first call runs the companion's initialisation.
         */
        fun getInstance(): TileBitmapCache {
            return instance
        }
    }
}
