/*
 * Runs the teacher's board tools with native graphics in class 246810, entered as user 2001. enter
 * finds the main board and the engine. drag picks a tool and plays a finger path, idling, drawing
 * a frame and sleeping 25 ms at each point. frame draws the board into an offscreen bitmap,
 * sentPen decodes the pen messages the engine sent, and shape finds a live shape by type. stroke
 * draws with the pen and waits for the stroke under the key it predicts.
 */
package com.jalnelia.aclass.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.Backend.waitFor;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.board.aclass.pen.BitmapCache;
import com.board.aclass.pen.ErasePenEvent;
import com.board.aclass.pen.PenEvent;
import com.board.aclass.pen.PenEventCodec;
import com.board.aclass.pen.WhiteBoardView;
import com.board.aclass.pen.WritingPenEvent;
import com.common.entity.protomsg.CwPageStateMsg;
import com.huomiao.ameeting.R;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.aclass.activity.CourseActivity;
import com.jalnelia.aclass.fragment.MineFragment;
import com.jalnelia.rtc.youke.WenbaYoukeSdk;
import com.velnovio.framework.activity.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.Backend;

/**
 * The teacher's board tools on the main board: shapes, the erasers, text in the pen's colour, a
 * pen stroke after a cancelled two-finger gesture,
 * visible strokes and shapes for a course without a colour config, ids kept by the room when the
 * teacher enters again, and the brush-tip rendering switched on in the mine tab (select-and-drag:
 * CourseWareRestTest).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoardToolsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public Backend backend = new Backend();
    private CourseActivity activity;
    private WhiteBoardView board;
    private WenbaYoukeSdk sdk;

    @Before
    public void setUp() throws Exception {
        backend.signIn("teacher1");
    }

    @After
    public void tearDown() {
        // debugDraw is a static field that the brush-tip test turns on, so it is reset here for
        // the tests that follow.
        WhiteBoardView.debugDraw = false;
        CourseSession.quitSession();
    }

    private void enter() {
        // The second argument, 2001, is the user id that the shape test later expects as
        // creator_id.
        activity = Backend.enterClass("246810", 2001);
        CourseWareView courseWare = activity.findViewById(R.id.classin_courseware);
        waitFor(() -> courseWare.getCurPageView() instanceof BoardPageView);
        board = courseWare.getCurPageView().boardView;
        sdk = WenbaYoukeSdk.getInstance();
    }

    /** Chooses a tool on the tool bar and drags a finger along the points. */
    private void drag(int tool, int[][] points) {
        activity.findViewById(tool).performClick();
        for (int i = 0; i < points.length; i++) {
            // The first point is DOWN, the last is UP and the rest are MOVE. With two points this
            // gives DOWN then UP, and with a single point only DOWN.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            long now = SystemClock.uptimeMillis();
            board.dispatchTouchEvent(MotionEvent.obtain(now, now, action, points[i][0], points[i][1], 0));
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            // Drawing after every point lets queued pen events be consumed as the path goes, not
            // all at the end.
            frame();
            try {
                // Spaces the points in real time; if the sleep is cut short, the interrupt flag is
                // restored.
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** A frame of the board as the screen would draw it; drawing also handles queued pen events. */
    private void frame() {
        // Each call uses a fresh ARGB_8888 bitmap of the board's size, and the drawn result is
        // discarded.
        board.draw(new Canvas(Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888)));
        ShadowLooper.idleMainLooper();
    }

    /** The pen events sent to the engine so far. */
    static List<PenEvent> sentPen() throws Exception {
        List<PenEvent> events = new ArrayList<>();
        // Only messages of kind pen are decoded, in the order getSentMessages lists them; all
        // other kinds are skipped.
        for (WenbaYoukeSdk.Message m : WenbaYoukeSdk.getInstance().getSentMessages()) {
            if (m.kind.equals("pen")) {
                events.add(PenEventCodec.decode(ByteBuffer.wrap(m.data)));
            }
        }
        return events;
    }

    private CwPageStateMsg.DetailBoard shape(int type) {
        for (CwPageStateMsg.DetailBoard object : board.getObjIdMap().values()) {
            // In these tests object_type 3 is a shape and 1 is text. Objects flagged deleted are
            // skipped, and the first match in the map's iteration order is returned.
            if (object.object_type == 3 && object.type == type && !object.deleted) {
                return object;
            }
        }
        return null;
    }

    private long stroke(int[][] points) {
        // Predicts the key of the next stroke: the next unique id in the upper 32 bits and user
        // 2001 in the lower. With lastUniqueId 4 this is 5 << 32 | 2001 = 21474838481. The cast to
        // long comes before the shift so the id is not shifted as an int.
        long key = (long) (CourseSession.lastUniqueId + 1) << 32 | 2001;
        drag(R.id.tool_pen, points);
        waitFor(() -> {
            frame();
            // The entry must exist and have a non-zero width, which means the stroke's points
            // reached the board and it is not just an empty entry.
            return board.getPageGraphMap().containsKey(key) && board.getPageGraphMap().get(key).state.bounds.width() > 0;
        });
        return key;
    }

    @Test
    public void eachShapeToolDrawsItsShapeAndSendsIt() {
        enter();
        int[] tools = {R.id.tool_line, R.id.tool_arrow, R.id.tool_circle, R.id.tool_rect};
        for (int i = 0; i < tools.length; i++) {
            int type = i + 1;
            int x = 40 + 60 * i;
            drag(tools[i], new int[][]{{x, 40}, {x + 20, 60}, {x + 40, 90}});
            // the shape comes back from the engine's store as a board object of its type
            waitFor(() -> shape(type) != null);
            CwPageStateMsg.DetailBoard shape = shape(type);
            // Besides appearing on the board, the shape must be in the engine's store under its
            // own key.
            assertNotNull(sdk.getKv(shape.getKey()));
            assertEquals(2001, shape.creator_id);
            // Each shape is drawn left to right, so point2 lies to the right of point1.
            assertTrue(shape.point2.x > shape.point1.x);
        }
    }

    @Test
    public void aShapeDrawnAfterEnteringAgainLiesAboveTheEarlierOne() {
        enter();
        drag(R.id.tool_rect, new int[][]{{40, 40}, {60, 60}, {80, 90}});
        waitFor(() -> shape(4) != null);
        int first = shape(4).object_id;
        int firstZ = shape(4).z;
        // The stored bytes from before leaving; they are compared after entering again to show the
        // room kept them.
        byte[] stored = sdk.getKv(shape(4).getKey());
        // the teacher leaves the class through the quit dialog and enters it again
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        ShadowLooper.idleMainLooper();
        // Drops the activity starts recorded so far before entering again.
        shadowOf(app).clearNextStartedActivities();
        enter();
        waitFor(() -> board.getObjIdMap().containsKey(first));

        drag(R.id.tool_circle, new int[][]{{200, 40}, {220, 60}, {240, 90}});
        waitFor(() -> shape(3) != null);
        // The new circle's z lies above the old rectangle's, so z numbering continues from the
        // room's objects instead of restarting.
        assertTrue(shape(3).z > firstZ);
        assertArrayEquals(stored, sdk.getKv(board.getObjIdMap().get(first).getKey()));
    }

    @Test
    public void theErasersRemoveAStrokeAndAShape() throws Exception {
        enter();
        long key = stroke(new int[][]{{40, 40}, {80, 60}, {120, 90}});
        drag(R.id.tool_rect, new int[][]{{200, 40}, {220, 60}, {240, 90}});
        waitFor(() -> shape(4) != null);
        CwPageStateMsg.DetailBoard rect = shape(4);

        // The path crosses the stroke near (80,60) and (120,88), then enters the rectangle from
        // (221,61), so a single drag hits both.
        drag(R.id.tool_eraser, new int[][]{{30, 30}, {80, 60}, {120, 88}, {221, 61}, {224, 64}, {226, 66}});
        // the stroke's erase goes out as pen data and the line leaves the board
        assertTrue(sentPen().stream().anyMatch(e -> e instanceof ErasePenEvent && ((ErasePenEvent) e).uniqueId == key));
        waitFor(() -> {
            frame();
            return !board.getPageGraphMap().containsKey(key);
        });
        // the shape is deleted from the engine under its own key and leaves the board
        assertNull(sdk.getKv(rect.getKey()));
        assertFalse(board.getObjIdMap().containsKey(rect.object_id));
    }

    @Test
    public void textIsWrittenInThePensColour() {
        enter();
        // A tap at (60,60), down and up at the same point, before typing into text_input.
        drag(R.id.tool_text, new int[][]{{60, 60}, {60, 60}});
        ((EditText) activity.findViewById(R.id.text_input)).setText("Hello");
        activity.findViewById(R.id.text_input_ok).performClick();
        // The text object is object_type 1 and carries the typed value.
        waitFor(() -> board.getObjIdMap().values().stream().anyMatch(o -> o.object_type == 1 && "Hello".equals(o.value)));
        CwPageStateMsg.DetailBoard text = board.getObjIdMap().values().stream().filter(o -> o.object_type == 1).findFirst().get();
        // the seeded course's pen colour
        assertEquals(Color.parseColor("#1D1E20"), WritingPenEvent.getColor(0, text.color));
    }

    @Test
    public void aStrokeAfterACancelledTwoFingerGestureIsDrawn() {
        enter();
        activity.findViewById(R.id.tool_pen).performClick();
        // Two pointers with ids 0 and 1; the first sits at (40,40) and the second at (80,80).
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = at[0].y = 40;
        at[1].x = at[1].y = 80;
        long now = SystemClock.uptimeMillis();
        // One finger down, a second finger down at pointer index 1, then a cancel: a two-finger
        // gesture that never finishes.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, MotionEvent.ACTION_CANCEL};
        for (int action : actions) {
            // pointerCount is 1 for the first down and 2 for the later events.
            int fingers = action == MotionEvent.ACTION_DOWN ? 1 : 2;
            // Besides the pointers, the x and y precision are 1 and all other fields are 0.
            board.dispatchTouchEvent(MotionEvent.obtain(now, now, action, fingers, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // The next pen stroke must still be drawn, so the cancelled gesture must not leave the
        // board stuck.
        stroke(new int[][]{{40, 40}, {80, 60}, {120, 90}});
    }

    @Test
    public void aCourseWithoutAColourConfigDrawsVisibleStrokesAndShapes() throws Exception {
        // Removes colorConfig from the first course on the server before entering, so the board
        // starts without it.
        backend.server.list("courses").get(0).remove("colorConfig");
        enter();
        stroke(new int[][]{{40, 40}, {80, 60}, {120, 90}});
        WritingPenEvent sent = (WritingPenEvent) sentPen().stream().filter(e -> e instanceof WritingPenEvent).findFirst().get();
        // An alpha of 0xFF means the stroke's colour is fully opaque.
        assertEquals(0xFF, Color.alpha(WritingPenEvent.getColor(0, sent.toolType)));
        drag(R.id.tool_line, new int[][]{{200, 40}, {220, 60}, {240, 90}});
        waitFor(() -> shape(1) != null);
        assertEquals(0xFF, Color.alpha(WritingPenEvent.getColor(0, shape(1).color)));
    }

    @Test
    public void withBrushStrokesOnAStrokeRendersThroughTheBrushTip() {
        // the mine tab's brush-stroke switch
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        MineFragment mine = new MineFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        ArrayList<View> titles = new ArrayList<>();
        // The row is found through its title text, so the test does not depend on row order.
        mine.getView().findViewsWithText(titles, app.getString(R.string.show_bifeng), View.FIND_VIEWS_WITH_TEXT);
        View row = titles.get(0);
        // Climbs from the title to the first ancestor that holds a right_icon, which is the row's
        // switch.
        while (row.findViewById(com.jalnelia.upload.R.id.right_icon) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(com.jalnelia.upload.R.id.right_icon).performClick();
        assertTrue(WhiteBoardView.debugDraw);

        enter();
        // The returned key is the predicted stroke key, and it is also the cache key checked
        // below.
        long key = stroke(new int[][]{{40, 40}, {80, 60}, {120, 90}, {160, 100}, {200, 120}});
        // drawing the board renders the finished stroke off-thread (PenLineCache through
        // WhiteBoardRenderer and StrokeSmoother) into a brush-tip slice
        waitFor(() -> {
            frame();
            // Slice 0 of that stroke must appear in the bitmap cache.
            return BitmapCache.Companion.getInstance().getBitmap(key, 0) != null;
        });
    }
}
