/*
 * Robolectric test of CacheIndex, the two-way map between stroke keys and the pages their cached
 * bitmaps touch. The first test adds events of two strokes on three pages and checks both lookups.
 * It then deletes one stroke, checks that it is gone from every page, and checks that the other
 * stroke stays. The second test gives a stroke bounds that end near the bottom of page 0 and
 * checks that updateForRect also lists it on page 1.
 */
package com.board.aclass.pen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class CacheIndexTest {

    /**
     * Takes an event from the shared pool and sets only the key, the page and y.
     */
    static WritingPenEvent event(int uniqueId, int page, int y) {
        WritingPenEvent e = WritingPenEvent.POOL.acquire();
        e.uniqueId = uniqueId;
        e.srcId = 9;
        // page is a short field, hence the cast.
        e.page = (short) page;
        e.y1 = y;
        e.y2 = y;
        return e;
    }

    @Test
    public void linesAreFoundByPageAndPagesByLine() {
        CacheIndex index = new CacheIndex(new PlainBoard());
        WritingPenEvent a0 = event(1, 0, 3000);
        WritingPenEvent a2 = event(1, 2, 100);
        WritingPenEvent b1 = event(2, 1, 5000);
        index.addEvent(a0);
        index.addEvent(a2);
        index.addEvent(b1);
        long a = a0.getUniqueKey();
        long b = b1.getUniqueKey();

        assertEquals(new HashSet<>(Arrays.asList(a)), index.getIdsForPage(0));
        assertEquals(new HashSet<>(Arrays.asList(b)), index.getIdsForPage(1));
        // Stroke 1 has events on pages 0 and 2, so it is listed on both pages and not on page 1.
        assertEquals(new HashSet<>(Arrays.asList(0, 2)), index.getPagesForId(a));

        // Deleting removes the key in both directions. The lookups then return empty sets, not
        // null, which the isEmpty calls rely on.
        index.deleteId(a);
        assertTrue(index.getPagesForId(a).isEmpty());
        assertTrue(index.getIdsForPage(0).isEmpty());
        assertTrue(index.getIdsForPage(2).isEmpty());
        assertEquals(new HashSet<>(Arrays.asList(b)), index.getIdsForPage(1));
    }

    @Test
    public void lineNearAPageEndIsAlsoIndexedOnTheNextPage() {
        CacheIndex index = new CacheIndex(new PlainBoard());
        // y 10700 is 100 units above the end of page 0, since PlainBoard's pages are 10800 units
        // high.
        WritingPenEvent e = event(3, 0, 10700);
        index.addEvent(e);
        BoardViewState state = new BoardViewState(0, 9, 0, new Rect(100, 10000, 900, 10700), e.getUniqueKey());

        // Widens the index using the state's bounds rect rather than single events.
        index.updateForRect(state);

        // The stroke's bitmap reaches a 20 px margin (200 units) below it, into page 1.
        assertEquals(new HashSet<>(Arrays.asList(0, 1)), index.getPagesForId(e.getUniqueKey()));
        assertEquals(new HashSet<>(Arrays.asList(e.getUniqueKey())), index.getIdsForPage(1));
    }
}
