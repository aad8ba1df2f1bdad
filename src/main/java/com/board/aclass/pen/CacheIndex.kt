/*
 * Keeps a two-way index between stroke ids and page numbers: pageToIds and idToPages are always
 * updated together, so each id listed under a page has that page in its own set. addEvent adds one
 * pair per event, and rebuild clears both maps and replays every event through it. deleteId
 * removes an id from both directions, and updateForRect widens the page range of an id that is
 * already indexed. Nothing is added while boardView.stdVirtualHeight is -1.
 */
package com.board.aclass.pen

import com.velnovio.proxy.AppServices
import com.jalnelia.aclass.view.BoardView

/**
 * 笔迹缓存索引类
 */
class CacheIndex(private val boardView: BoardView) {


    /**
     * Maps a page to the ids that touch it. deleteId empties these sets but leaves the page keys
     * in place.
     */
    private val pageToIds: HashMap<Int, MutableSet<Long>> = HashMap()

    /**
     * Reverse of pageToIds. Its sets are the ones updatePages and updateForRect change in place.
     */
    private val idToPages: HashMap<Long, MutableSet<Int>> = HashMap()



    fun clear() {
        pageToIds.clear()
        idToPages.clear()
    }


    /**
     * Unknown ids do nothing. The log prints only the upper 32 bits of the id.
     */
    fun deleteId(id: Long) {
        AppServices.getLogger().d(CacheIndex::class.java.simpleName,
            "delete  id :  ${id shr 32}")
        val pages: MutableSet<Int>? = idToPages.remove(id)
        pages?.forEach {
            val ids: MutableSet<Long>? = pageToIds[it]
            ids?.remove(id)
        }


    }


    /**
     * When the page is indexed, this returns the live internal set, so callers see later changes.
     * Otherwise it returns a new empty set.
     */
    fun getIdsForPage(page: Int): Set<Long> =
        pageToIds[page] ?: mutableSetOf<Long>()

    // 通过笔迹ID获取相关联的页面
    fun getPagesForId(id: Long): Set<Int> {
        return idToPages[id] ?: mutableSetOf()
    }

    // 重建整个索引
    fun rebuild(values: Map<Long, List<WritingPenEvent>>) {
        pageToIds.clear()
        idToPages.clear()

        // While the height is unknown, the index stays empty after this call.
        if (boardView.stdVirtualHeight == -1) return

        values.values.forEach { events ->
            events.forEach { addEvent(it) }
        }
    }

    // 更新单个笔迹的关联
    fun updatePages(id: Long, pages: MutableSet<Int>) {
        // 移除旧关联
        idToPages[id]?.forEach { page ->
            pageToIds[page]?.remove(id)
        }

        // 添加新关联
        pages.forEach { page ->
            pageToIds.getOrPut(page) { mutableSetOf() }.add(id)
        }

        // 更新正向映射
        idToPages[id] = pages
    }


    fun updateForRect(state: BoardViewState?) {
        if (state == null) return
        val rect = state.bounds ?: return
        val screenHeight = boardView.boardHeight
        val ry = rect.top - PenCoordinates.localToStdY(
            screenHeight,
            PenLineCache.margin.toInt()
        ) + state.flags * boardView.stdVirtualHeight
        // For example, a ry of 25000 gives page 2 and a ry of 9000 gives page 0.
        val page1 = (ry / 10800)
        val h =
            rect.bottom + PenCoordinates.localToStdY(
                boardView.boardHeight,
                PenLineCache.margin.toInt()
            ) + state.flags * boardView.stdVirtualHeight
        val page2 = (h / 10800)
        // Only ids already in the index are updated. Every page from page1 to page2 is added; both
        // come from the rect bounds widened by the margin, divided by 10800 with integer division.
        val pages: MutableSet<Int>? = idToPages[state.lineKey]
        if (pages != null) {
            pages.addAll(page1..page2)
            updatePages(state.lineKey, pages)
        }
    }

    fun addEvent(evt: WritingPenEvent) {
        if (boardView.stdVirtualHeight == -1) return
        val key = evt.uniqueKey
        // The page key is whatever getStdPage returns for the current stdVirtualHeight.
        val page: Int = evt.getStdPage(boardView.stdVirtualHeight)
        // Sets make a repeated event for the same id and page a no-op.
        if (pageToIds[page] == null) pageToIds[page] = mutableSetOf()
        pageToIds[page]?.add(key)
        if (idToPages[key] == null) idToPages[key] = mutableSetOf()
        idToPages[key]?.add(page)
    }

}
