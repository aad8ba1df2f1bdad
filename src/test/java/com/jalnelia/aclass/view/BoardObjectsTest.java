/*
 * Runs board objects and answer sheets in class 246810, entered through CourseWarePagesTest.enter.
 * teacherSets writes keys into the engine's key-value store the way another member would. touch
 * sends one single-finger event and idles the looper briefly, and find walks the view tree. The
 * tests read the engine's store, its sent messages, and the board's object and graph maps.
 * tearDown quits the course session so the next test starts without one.
 */
package com.jalnelia.aclass.view;

import static com.jalnelia.aclass.view.CourseWarePagesTest.enter;
import static com.jalnelia.aclass.view.CourseWarePagesTest.teacherSets;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static server.Backend.waitFor;

import android.app.Activity;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.board.aclass.pen.AnswerPaperView;
import com.board.aclass.pen.PenEventCodec;
import com.board.aclass.pen.WhiteBoardView;
import com.board.aclass.pen.WritingPenEvent;
import com.common.entity.protomsg.CwPageStateMsg;
import com.common.entity.protomsg.ProtoMsgCodec;
import com.huomiao.ameeting.R;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.rtc.youke.WenbaYoukeSdk;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import server.Backend;

/**
 * On the board: an object another member adds through the engine appears and the teacher moves
 * and deletes it; a student answers an answer sheet the teacher opens.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardObjectsTest {

    @Rule
    public Backend backend = new Backend();

    @After
    public void tearDown() {
        CourseSession.quitSession();
    }

    /**
     * Down time and event time are the same instant; the 50 ms idle lets delayed main-thread work
     * from this touch run before the next event.
     */
    static void touch(View board, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    /**
     * Searches depth first, checking the view itself before its children. The first match in child
     * order wins, and null comes back when nothing matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aBoardObjectFromTheEngineAppearsAndIsMovedAndDeleted() throws Exception {
        CourseWareView courseWare = enter(backend, "teacher1", "246810");
        waitFor(() -> courseWare.getCurPageView() instanceof BoardPageView);
        WhiteBoardView board = courseWare.getCurPageView().boardView;
        // The key puts 100 in the bits from 24 upward and the object id 10001 from the JSON below
        // in the low bits: 100 << 24 is 1677721600, plus 10001 gives 1677731601.
        int key = 100 << 24 | 10001;
        // a student's rectangle on the main board
        teacherSets(key, 5, "{\"cw_cmd_type\":1,\"cw_id\":1,\"detail\":{\"creator_id\":1001,\"object_id\":10001,"
                + "\"object_type\":3,\"z\":1,\"page\":0,\"type\":4,\"width\":2,"
                + "\"point1\":{\"p\":0,\"x\":1000,\"y\":1000},\"point2\":{\"p\":0,\"x\":3000,\"y\":3000}}}");
        // The board keys objects by object_id, so 10001 appearing means the stored JSON reached
        // the board.
        waitFor(() -> board.getObjIdMap().containsKey(10001));

        // the select tool drags it to the right; the new place goes to the room through the engine
        ((Activity) courseWare.getContext()).findViewById(R.id.tool_select).performClick();
        // The drag starts at the centre of the object's on-screen rectangle, so the select tool
        // picks it up.
        Rect rect = BoardGeometry.toRect(board, board.getObjIdMap().get(10001));
        touch(board, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY());
        // Two moves of 20 pixels, then lifting at the last point, make a 40-pixel drag to the
        // right with y unchanged.
        touch(board, MotionEvent.ACTION_MOVE, rect.centerX() + 20, rect.centerY());
        touch(board, MotionEvent.ACTION_MOVE, rect.centerX() + 40, rect.centerY());
        touch(board, MotionEvent.ACTION_UP, rect.centerX() + 40, rect.centerY());
        // The new position is read from the engine's store, not from the board, which shows that
        // it went out through the engine.
        CwPageStateMsg stored = ProtoMsgCodec.decodeFrom(new String(WenbaYoukeSdk.getInstance().getKv(key)))
                .toSubType(CwPageStateMsg.class);
        // Only x grows; y stays at 1000 because the drag kept y fixed.
        assertTrue(stored.detailBoard.point1.x > 1000);
        assertEquals(1000, stored.detailBoard.point1.y);
        // The board's own copy then catches up with the stored x.
        waitFor(() -> board.getObjIdMap().get(10001).point1.x == stored.detailBoard.point1.x);

        // its delete handle removes it from the room and the board
        Rect delete = board.getDragHelper().getLayer().getDeleteHandle();
        // A tap, down and up at one point, on the centre of the delete handle.
        touch(board, MotionEvent.ACTION_DOWN, delete.centerX(), delete.centerY());
        touch(board, MotionEvent.ACTION_UP, delete.centerX(), delete.centerY());
        // The key is already gone from the store right after the tap, before the board updates.
        assertNull(WenbaYoukeSdk.getInstance().getKv(key));
        waitFor(() -> !board.getObjIdMap().containsKey(10001));
    }

    @Test
    public void aStudentAnswersTheAnswerSheetTheTeacherOpens() throws Exception {
        CourseWareView courseWare = enter(backend, "student1", "246810");
        Activity activity = (Activity) courseWare.getContext();
        // the teacher gives the student page 0 of answer board 1001 and starts answering
        teacherSets(8 << 24 | 1001 << 12 | 1, 40, "{\"id\":1001,\"page\":0}");
        // The same layout with 0 in the low bits, holding boardId 1001.
        teacherSets(8 << 24 | 1001 << 12, 41, "{\"boardId\":1001}");
        teacherSets(8 << 24 | 1000 << 12, 42, "{\"action\":1,\"page\":0}");
        // Both the sheet and board mode must be up before the title is checked.
        waitFor(() -> find(courseWare, AnswerPaperView.class) != null && courseWare.isBoardMode());
        AnswerPaperView sheet = find(courseWare, AnswerPaperView.class);
        // The title switches to the answering string once action 1 is processed.
        waitFor(() -> activity.getString(R.string.str_answer_paper_ing)
                .equals(((TextView) sheet.findViewById(R.id.answerboard_titile)).getText().toString()));

        // the student writes the answer with the pen: it goes out on the answer board
        activity.findViewById(R.id.tool_pen).performClick();
        WhiteBoardView board = find(sheet, WhiteBoardView.class);
        touch(board, MotionEvent.ACTION_DOWN, 40, 40);
        touch(board, MotionEvent.ACTION_MOVE, 80, 60);
        touch(board, MotionEvent.ACTION_UP, 120, 90);
        // The first pen message sent is decoded, and its board id must be 1001, which shows the
        // stroke went to the answer board and not the main board.
        WritingPenEvent sent = (WritingPenEvent) PenEventCodec.decode(ByteBuffer.wrap(WenbaYoukeSdk.getInstance()
                .getSentMessages().stream().filter(m -> m.kind.equals("pen")).findFirst().get().data));
        assertEquals(1001, sent.boardId);
        assertFalse(board.getPageGraphMap().isEmpty());

        // the teacher ends the answering, then closes the sheet (delete key 8)
        teacherSets(8 << 24 | 1000 << 12, 42, "{\"action\":2,\"page\":0}");
        // Action 2 on the same key must leave the board editable again before the sheet is closed.
        waitFor(courseWare::isBoardEditable);
        // Deleting the key with 0 in the low bits must remove the sheet and end board mode.
        WenbaYoukeSdk.getInstance().deleteKv(8 << 24 | 1001 << 12);
        waitFor(() -> find(courseWare, AnswerPaperView.class) == null);
        assertFalse(courseWare.isBoardMode());
    }

    @Test
    public void aResetViewTakesTheOpenAnswerSheetAway() {
        CourseWareView courseWare = enter(backend, "student1", "246810");
        teacherSets(8 << 24 | 1001 << 12 | 1, 40, "{\"id\":1001,\"page\":0}");
        teacherSets(8 << 24 | 1001 << 12, 41, "{\"boardId\":1001}");
        waitFor(() -> find(courseWare, AnswerPaperView.class) != null && courseWare.isBoardMode());
        // There is no wait before the checks, so resetView(false) must drop the sheet
        // synchronously.
        courseWare.resetView(false);
        assertNull(find(courseWare, AnswerPaperView.class));
        assertFalse(courseWare.isBoardMode());
    }
}
