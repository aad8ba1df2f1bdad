/*
 * Drives a class session as the signed-in teacher and checks two things: the courseware view ends
 * up showing a main-board page with its bottom tools visible, and a three-point touch stroke drawn
 * with the pen tool is sent as pen data for the current board and then kept in the board's graph
 * map. Each test enters the class through Backend and polls with waitFor until the asynchronous
 * sync has built the page.
 */
package com.jalnelia.aclass.view;

import static org.junit.Assert.assertTrue;
import static server.Backend.waitFor;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.board.aclass.pen.PenEventCodec;
import com.board.aclass.pen.WhiteBoardView;
import com.board.aclass.pen.WritingPenEvent;
import com.huomiao.ameeting.R;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.aclass.activity.CourseActivity;
import com.jalnelia.rtc.youke.WenbaYoukeSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import server.Backend;

/**
 * The teacher enters the class: the courseware sync builds the main board page and shows it, and
 * a stroke drawn on it goes to the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseWareBoardTest {

    /**
     * The rule runs the in-process backend for each test, and setUp signs in before each test
     * enters the class.
     */
    @Rule
    public Backend backend = new Backend();

    @Before
    public void setUp() throws Exception {
        backend.signIn("teacher1");
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, failing ones included, so the session a test opened is
        // always quit.
        CourseSession.quitSession();
    }

    @Test
    public void theCoursewareSyncBuildsTheMainBoardPage() {
        // 2001 is the uid passed to enterClass, and the stroke key checked at the end uses the
        // same 2001 in its low 32 bits.
        CourseActivity activity = Backend.enterClass("246810", 2001);
        CourseWareView courseWare = activity.findViewById(R.id.classin_courseware);
        // the teacher's sync finds no main board, creates its meta through the engine's KV store,
        // and the page is built from the KV change and shown
        waitFor(() -> courseWare.getCurPageView() instanceof BoardPageView);
        BoardPageView page = (BoardPageView) courseWare.getCurPageView();
        assertTrue(page.getMeta().isMainBoard());
        assertTrue(page.getBottomPageToolsView().getVisibility() == android.view.View.VISIBLE);
    }

    @Test
    public void aStrokeByTouchGoesToTheEngineAndStaysOnTheBoard() throws Exception {
        CourseActivity activity = Backend.enterClass("246810", 2001);
        CourseWareView courseWare = activity.findViewById(R.id.classin_courseware);
        waitFor(() -> courseWare.getCurPageView() instanceof BoardPageView);
        WhiteBoardView board = courseWare.getCurPageView().boardView;
        android.view.View pen = activity.findViewById(R.id.tool_pen);
        assertTrue(pen.isEnabled());
        // Selects the pen tool so the touches below draw a stroke.
        pen.performClick();
        WenbaYoukeSdk sdk = WenbaYoukeSdk.getInstance();
        int[][] points = {{40, 40}, {80, 60}, {120, 90}};
        for (int i = 0; i < points.length; i++) {
            // The first point is sent as ACTION_DOWN, the last as ACTION_UP and any middle one as
            // ACTION_MOVE, so three points give DOWN, MOVE, UP.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            long now = SystemClock.uptimeMillis();
            board.dispatchTouchEvent(MotionEvent.obtain(now, now, action, points[i][0], points[i][1], 0));
            // Advancing the main looper 50 ms after each event lets the board handle that touch
            // before the next one arrives.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        // the stroke goes out as pen data (writing events of this board) and stays on the board
        int cwId = courseWare.getCurPageView().getMeta().cw_id;
        // Only the first sent message of kind "pen" is decoded, and get() throws if none was sent,
        // which fails the test.
        WritingPenEvent sent = (WritingPenEvent) PenEventCodec.decode(ByteBuffer.wrap(sdk.getSentMessages().stream()
                .filter(m -> m.kind.equals("pen")).findFirst().get().data));
        assertTrue(sent.boardId == cwId && sent.uniqueId == CourseSession.lastUniqueId);
        // The graph key puts the stroke's unique id in the high 32 bits and uid 2001 in the low
        // bits; for id 5 it is 5L << 32 | 2001 = 21474838481. The cast to long must come before
        // the shift, because an int shifted by 32 does not move at all.
        waitFor(() -> board.getPageGraphMap().containsKey((long) CourseSession.lastUniqueId << 32 | 2001));
    }
}
