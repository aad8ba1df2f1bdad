/*
 * Keeps a process-wide, memory-bounded store of stroke bitmaps keyed by an id and a page number,
 * and reuses them when a new stroke's opening points match an earlier one. Bitmaps sit in an
 * LruCache behind soft references, while sizeMap records each entry's dimensions so the cache can
 * still measure an entry after its bitmap is reclaimed. Stroke shapes, stored as points relative
 * to the first point, live in penSignMap; getMovedBitmap matches a new stroke against them and
 * re-keys every cached page to the new stroke's key. The cache size comes from Glide's
 * screen-based memory calculator.
 */
package com.board.aclass.pen

import android.content.Context
import android.graphics.Bitmap
import android.util.LruCache
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator
import com.velnovio.base.utils.StringUtils
import com.velnovio.proxy.AppServices
import com.cydalor.Vector2
import com.cydalor.subtract
import com.jalnelia.aclass.YKApplication
import com.jalnelia.aclass.view.BoardView
import java.lang.ref.SoftReference
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs

class BitmapCache private constructor() {

    private val bitmapCache: LruCache<PenCacheKey, SoftReference<Bitmap>>

    init {
        val appContext = YKApplication.the()
        val cacheSize = calculateCacheSize(appContext)
        bitmapCache = object : LruCache<PenCacheKey, SoftReference<Bitmap>>(cacheSize) {
            // LruCache calls sizeOf on insert and again on removal or eviction, and both results
            // must agree; a cleared soft reference would otherwise report 0 and corrupt the
            // running total, so the dimensions in sizeMap stand in. Four bytes per pixel matches
            // ARGB_8888, so a 100×50 bitmap counts as 20,000.
            override fun sizeOf(key: PenCacheKey?, value: SoftReference<Bitmap>?): Int {
                var bitmap = value?.get()
                if (bitmap == null) {
                    // The soft reference was cleared, so fall back to the recorded dimensions
                    if (key == null) {
                        AppServices.getLogService().e(TAG, "error key    null")
                        return 0
                    }
                    val cacheSize = sizeMap[key]
                    if (cacheSize == null) {
                        if (AppServices.isDebug()) {
                            throw Exception("cache id not found  id  ${key.id} page ${key.page}")
                        }
                        return 0
                    } else {
                        return cacheSize.width * cacheSize.height * 4
                    }

                } else {
                    return bitmap.width * bitmap.height * 4
                }


            }
        }
    }

    companion object {
        /**
         * Single shared instance; the other methods reach it through this field as well as through
         * this.
         */
        var instance = BitmapCache()
            private set
        var sizeMap = ConcurrentHashMap<PenCacheKey, CacheSize>()
            private set
        var TAG = "BitmapCache"
            private set
        /**
         * Caps both the points kept per sign (indices 1 to 19) and the indices compared when
         * matching.
         */
        private var maxPoints = 20
        /**
         * Fewest stroke events getMovedBitmap will try to match.
         */
        var minPoints = 5
            private set

    }

    fun putBitmap(id: Long, page: Int, bitmap: Bitmap) {
        var key = PenCacheKey(id, page)
        bitmapCache.put(key, SoftReference(bitmap))
        // Recorded after the put, while the caller still holds the bitmap strongly, so sizeOf can
        // read the live bitmap at insertion.
        sizeMap[key] = CacheSize(bitmap.width, bitmap.height)
    }

    fun isNearlyEqual(a: Float, b: Float): Boolean {
        // Inclusive tolerance of one unit: 3.0 and 4.0 match, 3.0 and 4.1 do not.
        return abs(a - b) <= 1
    }

    fun clearAll() {
        // Evicting before sizeMap is cleared lets sizeOf still find dimensions for entries whose
        // bitmaps were reclaimed.
        bitmapCache.evictAll()
        penSignMap.clear()
        pageIdsByUnit.clear()
        sizeMap.clear()
    }

    private fun calculateCacheSize(context: Context): Int {


        // Result is in bytes: room for four screen-sized ARGB buffers, capped at 0.4 of the app's
        // memory class, or 0.2 on low-memory devices.
        return MemorySizeCalculator.Builder(context).setMemoryCacheScreens(4F).setLowMemoryMaxSizeMultiplier(0.2F).setMaxSizeMultiplier(0.4F)
            .build().memoryCacheSize
    }

    fun createPageBitmap(id: Long, page: Int, width: Int, height: Int): Bitmap? {
        val bitmap: Bitmap? = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        if (bitmap == null) {
            AppServices.getLogger().e(
                TAG, "error create bitmap fail  config w :" + width + "  h : " + height
            )
            return null
        }
        return bitmap
    }

    /**
     * Builds the points of a stroke relative to its first point, with the page offset applied.
     */
    fun buildSignPoints(
        writingPenEvents: List<WritingPenEvent>,
        boardView: BoardView
    ): List<Vector2> {
        // Expects a non-empty list. The page index times the virtual page height turns per-page y
        // values into one continuous y axis; first event (10, 5, page 0) and second (12, 7, page
        // 1) with height 1000 yield (2, 1002). The first point itself is not added.
        var sign = mutableListOf<Vector2>()
        var start = Vector2(
            writingPenEvents[0].x2.toFloat(),
            writingPenEvents[0].y2.toFloat() + writingPenEvents[0].page * boardView.getStdVirtualHeight()
        )
        writingPenEvents.forEachIndexed { index, event ->
            if (index > 0) {
                if (index < maxPoints) {
                    sign.add(
                        subtract(
                            Vector2(
                                event.x2.toFloat(),
                                event.y2.toFloat() + event.page * boardView.getStdVirtualHeight()
                            ), start
                        )
                    )
                }
            }
        }
        return sign
    }

    /**
     * Counts the consecutive cached pages of [id], starting at page 0.
     */
    fun countPages(id: Long): Int {
        // Probing stops at the first missing page: with pages 0 and 1 cached, page 2 returns null,
        // page reaches 3, and 2 is returned; with nothing cached the result is 0.
        var page = 0
        var bitmap: Bitmap? = null
        while (page == 0 || bitmap != null) {
            bitmap = instance.getBitmap(id, page)
            page++
        }
        return page - 1
    }

    fun getBitmap(id: Long, page: Int): Bitmap? {
        return bitmapCache.get(PenCacheKey(id, page))?.get()
    }

    fun getMovedBitmap(
        list: List<WritingPenEvent>,
        boardView: BoardView
    ): Bitmap? {
        // Strokes shorter than minPoints have too few points for a reliable match.
        if (list.size < minPoints) return null
        if (penSignMap.isEmpty()) return null
        var cache: Bitmap? = null
        var sign = buildSignPoints(list, boardView)
        // When nothing matches this is -1, and the lookup below then finds whatever is cached
        // under id -1.
        val oldId = findHitSignId(sign)
        cache = getBitmap(oldId, 0)
        if (cache != null) {
            // The first event's unique key becomes the new owner of every cached page.
            moveCache(oldId, list[0].getUniqueKey(), boardView)
            penSignMap.remove(oldId)
            // Parking the new sign under the old id lets a later setPenSign(oldId, null) restore a
            // shape for that id.
            penSignCacheMap[oldId] = sign
        }

        AppServices.getLogger().d(
            TAG,
            "getMovedCache  old id : ${oldId} unit : ${oldId shr 32} cache bitmap : $cache penSignMap size : ${penSignMap.size}"
        )

        return cache
    }

    /**
     * Returns the id of the last stored sign whose points match [sign], or -1 if none does.
     */
    fun findHitSignId(sign: List<Vector2>): Long {
        var hitId = -1L
        var signEnd = sign
        val hitArray = mutableListOf<Long>()
        // Iteration follows insertion order, so when several signs match, the most recently
        // inserted one wins. A stored sign longer than the query is compared only over the query's
        // length.
        penSignMap.entries.forEach {
            var hit = true
            it.value.forEachIndexed { index, p ->
                if (index < signEnd.size && index <= maxPoints) {
                    if (
                        !isNearlyEqual(p.x, signEnd[index].x)
                        || !isNearlyEqual(p.y, signEnd[index].y)
                    ) {
                        hit = false
                    }
                }

            }
            if (hit) {
                hitId = it.key
                hitArray.add(it.key)
            }
        }

        if (hitArray.size > 1) {
            AppServices.getLogger().e(TAG, " error hit more sign hitArray size :${hitArray.size}")
        }

        return hitId
    }


    /**
     * Insertion-ordered map that drops its eldest entry once it grows past 50, keeping the 50
     * newest signs.
     */
    private val penSignMap = object : LinkedHashMap<Long, List<Vector2>>() {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Long, List<Vector2>>?): Boolean {
            if (size > 50) {
                return true
            } else return super.removeEldestEntry(eldest)
        }
    }
    /**
     * Same eviction scheme with room for 100; holds signs displaced by getMovedBitmap.
     */
    private val penSignCacheMap = object : LinkedHashMap<Long, List<Vector2>>() {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Long, List<Vector2>>?): Boolean {
            if (size > 100) {
                return true
            } else return super.removeEldestEntry(eldest)
        }
    }

    private val pageIdsByUnit: MutableMap<Int, MutableList<Long>> = mutableMapOf()


    fun removeCache(id: Long) {
        // Pages must be counted before any are removed, since countPages probes the cache itself.
        val count = instance.countPages(id)
        for (page in 0 until count) {
            val key = PenCacheKey(id, page)
            // Removed from the LruCache before sizeMap so sizeOf can still measure an entry whose
            // soft reference was cleared.
            bitmapCache.remove(key)
            sizeMap.remove(key)
        }
        (BitmapCache::class.java.simpleName).let {
            AppServices.getLogger().d(
                it,
                "remove cache id :  " + (id shr 32) + "  count : ${count}  " + bitmapCache +
                        " used: ${bitmapCache.size().formatSize()}" + " cache left: ${bitmapCache.maxSize().formatSize()}" +
                        ""
            )
        }
    }

    fun clearDistantPages(currentPage: Int) {
        for (unit in pageIdsByUnit.keys) {
            // A unit ten or more away is dropped: at current page 12, unit 2 is cleared and unit 3
            // kept.
            if (abs(unit - currentPage) >= 10) {
                // Iterates a copy because the loop removes ids from the live list.
                val ids = ArrayList<Long>(pageIdsByUnit[unit] ?: emptyList())
                for (id in ids) {
                    with(bitmapCache) {

                        // Only the page-0 entry of each id is removed here.
                        remove(
                            PenCacheKey(id, 0)
                        )
                        pageIdsByUnit[unit]?.remove(id)
                        (BitmapCache::class.java.simpleName).let {
                            AppServices.getLogger().d(
                                it,
                                "current page $currentPage " +
                                        " clear  cache:  " + bitmapCache +
                                        " used: ${bitmapCache.size().formatSize()}" +
                                        " cache left: ${bitmapCache.maxSize().formatSize()}"
                            )
                        }
                    }

                }
            }

        }
    }


    fun setPenSign(id: Long, signPoints: List<Vector2>?) {
        var pen = signPoints

        if (pen == null) {
            // With no points supplied, falls back to the sign parked by getMovedBitmap; if neither
            // exists the map is left unchanged.
            pen = penSignCacheMap[id]
        }
        if (pen != null) {
            penSignMap[id] = pen
        }

        AppServices.getLogger()
            .d(TAG, "setGenPenSign   id : $id penSignMap size : ${penSignMap.size}")
    }


    fun moveCache(oldId: Long, newId: Long, boardView: BoardView) {
        val count = instance.countPages(oldId)
        for (page in 0 until (count)) {
            val cache = instance.getBitmap(oldId, page)
            if (cache != null) {
                // The same bitmap objects are re-inserted under the new key, not duplicated.
                instance.putBitmap(newId, page, cache)
            }

            AppServices.getLogger().d(
                TAG, "updateCache  moved old id  : " +
                        "${oldId shr 32} " + " new id : ${newId shr 32} count : $count" + " " + " cache: $cache"
            )
        }
        // Runs only after every page is copied, because removeCache deletes all of oldId's pages.
        instance.removeCache(oldId)
    }

    fun Int.formatSize(): String {
        // Converts bytes to mebibytes before formatting: 5,242,880 becomes 5.
        return StringUtils.toDecimalFormat(this / 1024f / 1024f)
    }

}
