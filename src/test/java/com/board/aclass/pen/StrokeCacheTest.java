/*
 * Robolectric test, with native graphics, of PenLineCache's bitmap slices and the shared
 * BitmapCache singleton. The first test builds the cache for a finished stroke. It checks that the
 * first slice is the one the singleton holds under the line's key and page 0, and checks where the
 * slice sits and what it shows. The second test keeps an erased stroke's shape, then offers the
 * same points moved under a new key and expects the singleton to hand the old slice to the new
 * key. Both tests reuse BrushStrokeRenderTest.addStroke.
 */
package com.board.aclass.pen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StrokeCacheTest {

    @Test
    public void finishedStrokeIsRenderedIntoACachedSlice() {
        PlainBoard board = new PlainBoard();
        List<WritingPenEvent> line = new ArrayList<>();
        long key = BrushStrokeRenderTest.addStroke(board, line, new BoardViewState(0, 9, 0, null, 5L << 32 | 9));
        PenLineCache cache = board.getPenCacheManager().getLineCache(key);

        // Renders the finished line into its slice bitmaps, which BitmapCache then holds, as the
        // next checks show.
        cache.buildCache();

        Bitmap slice = cache.getFirstBitmap();
        assertNotNull(slice);
        // assertSame, because the singleton must hold this very bitmap, not an equal copy.
        assertSame(slice, BitmapCache.Companion.getInstance().getBitmap(key, 0));
        // The stroke lies only on page 0, so it has one slice.
        assertEquals(1, cache.getCachedPageCount());
        // The slice starts a margin (20 px) left of and above the stroke's bounds (200 x 540 px).
        assertEquals(180f, cache.getOffsetX(), 0.01f);
        assertEquals(520f, cache.getOffsetY(), 0.01f);
        // Board pixel (800,540) on the line, shifted into slice coordinates by the offsets,
        // becomes (620,20).
        BrushStrokeRenderTest.assertPenRed(slice.getPixel(800 - 180, 540 - 520));
        // (100,2) is 18 px above the line, which runs at y 20 inside the slice, so it is still 0,
        // fully transparent.
        assertEquals(0, slice.getPixel(100, 2));
    }

    @Test
    public void movedStrokeTakesOverTheErasedStrokesSlices() {
        PlainBoard board = new PlainBoard();
        List<WritingPenEvent> line = new ArrayList<>();
        long oldKey = BrushStrokeRenderTest.addStroke(board, line, new BoardViewState(0, 9, 0, null, 5L << 32 | 9));
        PenLineCache cache = board.getPenCacheManager().getLineCache(oldKey);
        cache.buildCache();
        Bitmap slice = cache.getFirstBitmap();
        // Erasing a brush stroke keeps its shape (what WhiteBoardView does on erase).
        BitmapCache.Companion.getInstance().setPenSign(oldKey, cache.getSignPoints());

        // The same stroke arrives moved 1000 units right and 2000 down, under a new id.
        List<WritingPenEvent> moved = new ArrayList<>();
        for (WritingPenEvent e : line) {
            // The copies share uniqueId 6 and srcId 9, so they form one line with a new key.
            WritingPenEvent copy = WritingPenEvent.POOL.acquire();
            copy.uniqueId = 6;
            copy.srcId = 9;
            copy.page = e.page;
            copy.x1 = e.x1 + 1000;
            copy.x2 = e.x2 + 1000;
            copy.y1 = e.y1 + 2000;
            copy.y2 = e.y2 + 2000;
            moved.add(copy);
        }
        long newKey = moved.get(0).getUniqueKey();

        // The same bitmap object comes back. The next two checks show that it is now held under
        // the new key and no longer under the old one.
        assertSame(slice, BitmapCache.Companion.getInstance().getMovedBitmap(moved, board));
        assertSame(slice, BitmapCache.Companion.getInstance().getBitmap(newKey, 0));
        assertNull(BitmapCache.Companion.getInstance().getBitmap(oldKey, 0));
    }
}
