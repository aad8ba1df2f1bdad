/*
 * Robolectric test, with native graphics so that real pixels are drawn, of how a finished brush
 * stroke is rasterised. addStroke feeds seven pooled events one at a time to PlainBoard's
 * PenCacheManager, passing the growing line list and growing bounds each time, the way a live
 * stroke arrives. The test then renders page 0 of the stroke's cache onto a board-sized bitmap and
 * samples pixels on and off the line. assertPenRed is shared with StrokeCacheTest.
 */
package com.board.aclass.pen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrushStrokeRenderTest {

    /**
     * A red stroke across the middle of page 0, fed as a board adds it: each event is appended to
     * the line's list and handed to the cache manager.
     */
    static long addStroke(PlainBoard board, List<WritingPenEvent> line, BoardViewState state) {
        // At 10 units per pixel, the scale the pixel checks below use, these points run from 200
        // to 1400 px.
        int[] xs = {2000, 4000, 6000, 8000, 10000, 12000, 14000};
        for (int i = 0; i < xs.length; i++) {
            WritingPenEvent e = WritingPenEvent.POOL.acquire();
            e.uniqueId = 5;
            e.srcId = 9;
            e.page = 0;
            e.toolType = 1;
            e.pressure = 2;
            // Each event is a segment from the previous point to this one; the first is a
            // zero-length segment at the start point.
            e.x1 = i == 0 ? xs[0] : xs[i - 1];
            e.x2 = xs[i];
            e.y1 = 5400;
            e.y2 = 5400;
            // 1 on the first event, 3 on the last, 2 in between. After the 3 the cache reports the
            // line as ended, which the test checks.
            e.action = i == 0 ? 1 : i == xs.length - 1 ? 3 : 2;
            line.add(e);
            if (state.bounds == null) {
                // Bounds start as an empty rect at the first point. The union calls then grow it
                // to (2000,5400)-(14000,5400), which still has zero height.
                state.bounds = new android.graphics.Rect(2000, 5400, 2000, 5400);
            }
            state.bounds.union(e.x2, e.y2);
            // Called after every event with the same list, so the manager sees the line grow as it
            // would during drawing.
            board.getPenCacheManager().updateLine(e.getUniqueKey(), line, state);
        }
        // All events share uniqueId 5 and srcId 9, so the first event's key stands for the whole
        // line.
        return line.get(0).getUniqueKey();
    }

    @Test
    public void brushStrokeIsStampedAlongTheLineInThePenColour() {
        PlainBoard board = new PlainBoard();
        List<WritingPenEvent> line = new ArrayList<>();
        // 5L << 32 | 9 puts uniqueId 5 in the high 32 bits and srcId 9 in the low 32 bits, the
        // same layout as the events' keys.
        BoardViewState state = new BoardViewState(0, 9, 0, null, 5L << 32 | 9);
        long key = addStroke(board, line, state);
        PenLineCache cache = board.getPenCacheManager().getLineCache(key);
        assertNotNull(cache);
        assertTrue(cache.isEnded());

        Bitmap screen = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888);
        // Draws into a 1920 x 1080 bitmap, the size PlainBoard reports.
        cache.renderPage(new Canvas(screen), true, 0, 1920);

        // std 8000 x 5400 is 800 x 540 px on a 1920 x 1080 board.
        assertPenRed(screen.getPixel(800, 540));
        assertPenRed(screen.getPixel(1200, 540));
        // 20 px below the line lies beyond the stroke's width, and x 100 px lies left of its start
        // at 200 px.
        assertEquals(Color.TRANSPARENT, screen.getPixel(800, 560));
        assertEquals(Color.TRANSPARENT, screen.getPixel(100, 540));
    }

    /**
     * The pen colour 0xFFEC3450, give or take the anti-aliasing of overlapping stamps.
     */
    static void assertPenRed(int pixel) {
        // Full alpha is required, so overlapping stamps must not leave the line translucent.
        assertEquals(0xFF, Color.alpha(pixel));
        // Each channel may be off by at most 7; the pixel's hex is the failure message.
        assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - 0xEC) < 8
                && Math.abs(Color.green(pixel) - 0x34) < 8 && Math.abs(Color.blue(pixel) - 0x50) < 8);
    }
}
