/*
 * Covers the remaining courseware board behaviour end to end against the test backend: pages kept
 * in the room for members who enter later, replay of stroke history without erased strokes, a
 * conversion push that updates a page, the 16:9 fit, dragging a stroke and rotating a picture with
 * the select tool, and a course theme picture drawn on the board. Strokes are fed in as encoded
 * pen events through the engine listener, while page and object state goes through teacherSets and
 * the KV store. Helpers from the other view tests supply entering the class, touching the board
 * and reading sent pen data.
 */
package com.jalnelia.aclass.view;

import static com.jalnelia.aclass.view.BoardObjectsTest.touch;
import static com.jalnelia.aclass.view.BoardToolsTest.sentPen;
import static com.jalnelia.aclass.view.CourseWarePagesTest.enter;
import static com.jalnelia.aclass.view.CourseWarePagesTest.teacherSets;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.Backend.waitFor;

import android.app.Activity;
import android.graphics.Rect;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import com.board.aclass.pen.ErasePenEvent;
import com.board.aclass.pen.PenEvent;
import com.board.aclass.pen.PenEventCodec;
import com.board.aclass.pen.WhiteBoardView;
import com.board.aclass.pen.WritingPenEvent;
import com.common.entity.protomsg.CwPageStateMsg;
import com.common.entity.protomsg.ProtoMsgCodec;
import com.huomiao.ameeting.R;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.aclass.view.whiteboard.DraggablePenBoard;
import com.jalnelia.aclass.view.whiteboard.PenGraph;
import com.jalnelia.rtc.youke.WenbaYoukeSdk;
import com.velnovio.data_module.enitiy.CloudDrivePushData;
import com.velnovio.data_module.enitiy.CloudFile;
import com.velnovio.event.EventPoster;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import server.Backend;

/**
 * The rest of the courseware board: a room keeps its pages for later members, the stroke history,
 * a cloud file converted in class, the 16:9 fit, moving strokes, rotating an object, the theme.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseWareRestTest {

    /** A 1x1 PNG. */
    private static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIA"
            + "X8jx0gAAAABJRU5ErkJggg==", Base64.DEFAULT);

    @Rule
    public Backend backend = new Backend();

    @After
    public void tearDown() {
        CourseSession.quitSession();
    }

    /**
     * Encodes into a 64-byte buffer and returns only the bytes up to its position; an event
     * needing more would overflow the buffer.
     */
    private static byte[] encode(PenEvent event) {
        ByteBuffer buffer = ByteBuffer.allocate(64);
        PenEventCodec.encode(event, buffer);
        return Arrays.copyOf(buffer.array(), buffer.position());
    }

    /** Segment action (1 down, 2 move, 3 up) of stroke id on the main board. */
    private static byte[] segment(int id, int action) {
        WritingPenEvent event = WritingPenEvent.POOL.acquire();
        event.boardId = 1;
        event.page = 0;
        event.uniqueId = id;
        event.penType = 4;
        event.pressure = 2;
        event.action = action;
        // x grows with the action, so each segment lies further right: action 1 covers x 1000 to
        // 2000 and action 3 covers 3000 to 4000, all at y 1000 to 2000.
        event.x1 = 1000 * action;
        event.x2 = 1000 * action + 1000;
        event.y1 = 1000;
        event.y2 = 2000;
        return encode(event);
    }

    private static void leave() {
        CourseSession.quitSession();
        // Drains every intent recorded as started until none is left, so the next enter does not
        // find leftovers from this quit.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what quitting started
        }
    }

    @Test
    public void aStudentEnteringLaterGetsThePagesAndTheTeacherReturnsToThem() {
        CourseWareView teacher = enter(backend, "teacher1", "975310");
        // Waits for both the course page (2) and the main board (1), so both exist in the room
        // before the teacher leaves.
        waitFor(() -> teacher.getPageView(2) instanceof PptPageView && teacher.getPageView(1) != null);
        leave();
        // The student enters after the teacher has left and still receives both pages.
        CourseWareView student = enter(backend, "student1", "975310");
        waitFor(() -> student.getPageView(2) instanceof PptPageView);
        assertTrue(student.getPageView(1) instanceof BoardPageView);
        assertEquals("fractions.pptx", student.getCurPageView().getMeta().cw_name);
        leave();
        // the course file is in the room already: the teacher's app does not add it again
        CourseWareView again = enter(backend, "teacher1", "975310");
        waitFor(() -> again.getPageView(2) instanceof PptPageView);
        // Idles 200 ms more before counting, so any extra page or course file would have had time
        // to appear.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(2, again.getPageContainer().getChildCount());
        assertEquals(1, again.getCourseFileList().size());
    }

    @Test
    public void theStrokeHistoryIsReplayedWithoutErasedStrokes() {
        CourseWareView courseWare = enter(backend, "student1", "246810");
        WenbaYoukeSdk sdk = WenbaYoukeSdk.getInstance();
        for (int action = 1; action <= 6; action++) {
            // Stroke 5 gets actions 1 to 3 and stroke 6 gets actions 4 to 6, and (action - 1) % 3
            // + 1 turns 1..6 into 1, 2, 3, 1, 2, 3: two complete down-move-up strokes.
            sdk.getListener().onWhiteboardData(1, 2001, segment(action <= 3 ? 5 : 6, (action - 1) % 3 + 1));
        }
        ErasePenEvent erase = new ErasePenEvent();
        erase.boardId = 1;
        // The erase names stroke 6 by its graph key, 6L << 32 | 2001, the same form the board uses
        // for its map.
        erase.uniqueId = 6L << 32 | 2001;
        sdk.getListener().onWhiteboardData(1, 2001, encode(erase));
        // The call with first argument 2 and no data follows the history, and only after it does
        // the test look at the board.
        sdk.getListener().onWhiteboardData(2, 0, new byte[0]);
        WhiteBoardView board = courseWare.getPageView(1).boardView;
        waitFor(() -> board.getPageGraphMap().containsKey(5L << 32 | 2001));
        // This is checked after stroke 5 has appeared, so the absence of stroke 6 comes from the
        // erase and not from a replay still in progress.
        assertFalse(board.getPageGraphMap().containsKey(6L << 32 | 2001));
    }

    @Test
    public void aCloudFileConvertedInClassGetsItsUrlOnThePage() {
        CourseWareView courseWare = enter(backend, "teacher1", "246810");
        // Page 12 carries cw_file_id 7 and no URL; the push below has to carry the same file id 7
        // for this page to receive the URL.
        teacherSets(12 << 12, 4, "{\"cw_id\":12,\"cw_type\":3,\"cw_zorder\":2,\"cw_name\":\"slides.pptx\",\"cw_file_id\":7}");
        waitFor(() -> courseWare.getPageView(12) != null);
        // the conversion push from the long link, as the app's service posts it
        CloudDrivePushData push = new CloudDrivePushData();
        push.setFile(new CloudFile());
        push.getFile().setFileId(7);
        push.getFile().setConvUrl(backend.server.url() + "/files/courseware/fractions.pdf");
        // Posted the way the app's service posts it; the page's cw_conv_url must then equal the
        // pushed URL.
        EventPoster.post(push);
        waitFor(() -> push.getFile().getConvUrl().equals(courseWare.getPageView(12).getMeta().cw_conv_url));
        // The new URL is also written back under the page's key 12 << 12, so the room's stored
        // page carries it too.
        assertTrue(new String(WenbaYoukeSdk.getInstance().getKv(12 << 12)).contains("fractions.pdf"));
    }

    @Test
    public void thePagesAreFittedTo16By9() {
        CourseWareView courseWare = enter(backend, "student1", "246810");
        View display = ((Activity) courseWare.getContext()).findViewById(R.id.center_display);
        // A 2400 x 1080 area is wider than 16:9, so the height is the limit: the container becomes
        // 1080 high and 1080 * 16 / 9 = 1920 wide, and the center display gets the same width.
        courseWare.getLayoutParams().width = 2400;
        courseWare.getLayoutParams().height = 1080;
        courseWare.requestLayout();
        ShadowLooper.idleMainLooper();
        assertEquals(1920, courseWare.getPageContainer().getLayoutParams().width);
        assertEquals(1080, courseWare.getPageContainer().getLayoutParams().height);
        assertEquals(1920, display.getLayoutParams().width);
    }

    @Test
    public void theSelectToolMovesAStrokeAndRotatesAnObject() throws Exception {
        CourseWareView courseWare = enter(backend, "teacher1", "246810");
        Activity activity = (Activity) courseWare.getContext();
        waitFor(() -> courseWare.getCurPageView() instanceof BoardPageView);
        WhiteBoardView board = courseWare.getCurPageView().boardView;
        for (int action = 1; action <= 3; action++) {
            // another member's stroke from the engine
            WenbaYoukeSdk.getInstance().getListener().onWhiteboardCmd(3001, segment(77, action));
        }
        // Stroke 77 from uid 3001, keyed as 77L << 32 | 3001.
        long stroke = 77L << 32 | 3001;
        waitFor(() -> board.getPageGraphMap().containsKey(stroke));
        PenGraph graph = board.getPageGraphMap().get(stroke);
        // The bounds come from a DraggablePenBoard built on the graph's state and events, and the
        // drag below starts at their center.
        Rect bounds = new DraggablePenBoard(graph.state, graph.events, board).getBounds();
        // The left edge before the move, compared with the moved stroke's at the end.
        int left = graph.state.bounds.left;

        // the teacher drags it: it is erased for everyone and sent again as a new stroke
        activity.findViewById(R.id.tool_select).performClick();
        // Down at the center, move 20 px right, then up there: a 20 px drag to the right.
        touch(board, MotionEvent.ACTION_DOWN, bounds.centerX(), bounds.centerY());
        touch(board, MotionEvent.ACTION_MOVE, bounds.centerX() + 20, bounds.centerY());
        touch(board, MotionEvent.ACTION_UP, bounds.centerX() + 20, bounds.centerY());
        // The moved copy is a new stroke by this teacher (uid 2001), under the last unique id the
        // session handed out.
        long moved = (long) CourseSession.lastUniqueId << 32 | 2001;
        waitFor(() -> !board.getPageGraphMap().containsKey(stroke) && board.getPageGraphMap().containsKey(moved));
        // sentPen lists what went out, so both the erase of the other member's stroke and the new
        // writing must be among it.
        assertTrue(sentPen().stream().anyMatch(e -> e instanceof ErasePenEvent && ((ErasePenEvent) e).uniqueId == stroke));
        assertTrue(sentPen().stream().anyMatch(e -> e instanceof WritingPenEvent && ((WritingPenEvent) e).uniqueId == CourseSession.lastUniqueId));
        assertTrue(board.getPageGraphMap().get(moved).state.bounds.left > left);

        // a picture is selected and turned a quarter by its rotate handle
        backend.server.files().put("/files/board/paper.png", PNG);
        // The object key is 100 << 24 | 10001 = 1677731601, with object id 10001 in the low bits;
        // the same key is read back after the rotation.
        int key = 100 << 24 | 10001;
        // A type 5 command with cw_cmd_type 1 on board 1 places object 10001 of object_type 2 at
        // board coordinates 3000,3000, sized 2000 x 1000, with its path pointing at the PNG just
        // served.
        teacherSets(key, 5, "{\"cw_cmd_type\":1,\"cw_id\":1,\"detail\":{\"creator_id\":1001,\"object_id\":10001,"
                + "\"object_type\":2,\"z\":1,\"page\":0,\"pos_x\":3000,\"pos_y\":3000,\"width\":2000,\"height\":1000,"
                + "\"path\":\"" + backend.server.url() + "/files/board/paper.png\"}}");
        waitFor(() -> board.getObjIdMap().containsKey(10001));
        Rect rect = BoardGeometry.toRect(board, board.getObjIdMap().get(10001));
        // A down and up at the picture's on-screen center, taken from BoardGeometry, selects it.
        touch(board, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY());
        touch(board, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY());
        // The rotate handle is read from the drag layer after the selection tap.
        Rect rotate = board.getDragHelper().getLayer().getRotateHandle();
        touch(board, MotionEvent.ACTION_DOWN, rotate.centerX(), rotate.centerY());
        touch(board, MotionEvent.ACTION_UP, rotate.centerX(), rotate.centerY());
        // The rotation is checked where it is stored: the object's KV value, decoded and read as
        // CwPageStateMsg. One tap on the handle is expected to give 90 degrees.
        CwPageStateMsg stored = ProtoMsgCodec.decodeFrom(new String(WenbaYoukeSdk.getInstance().getKv(key)))
                .toSubType(CwPageStateMsg.class);
        assertEquals(90, stored.detailBoard.angle);
    }

    @Test
    public void theCoursesThemePictureIsDrawnOnTheBoard() {
        // a picture served by the backend as the course's theme background
        backend.server.files().put("/files/theme/paper.png", PNG);
        // The course is changed in the server's list before entering, so the theme is part of the
        // course data the app loads.
        Map<String, Object> course = backend.server.list("courses").stream()
                .filter(c -> "246810".equals(c.get("inviteCode"))).findFirst().get();
        // left 0.25 and top 0.5 are fractions of the page: on a 1000 x 600 page the picture starts
        // at x 250, y 300, which is what the asserts compute as width / 4 and height / 2.
        course.put("theme", Map.of("background_image", Map.of("url", backend.server.url() + "/files/theme/paper.png",
                "left", 0.25, "top", 0.5, "width", 0.5, "height", 0.25)));
        CourseWareView courseWare = enter(backend, "teacher1", "246810");
        waitFor(() -> courseWare.getCurPageView() instanceof BoardPageView);
        CoursePageView page = courseWare.getCurPageView();
        // The bitmap arrives later, so the rect is checked only once it is set.
        waitFor(() -> page.getBitmap() != null);
        assertEquals(page.getWidth() / 4, page.getRect().left);
        assertEquals(page.getHeight() / 2, page.getRect().top);
        // the page draws itself, so its onDraw shows the picture
        assertFalse(page.willNotDraw());
    }
}
