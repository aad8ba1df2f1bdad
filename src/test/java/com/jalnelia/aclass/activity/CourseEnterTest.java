/*
 * Takes a student through the course screen from start to end. An invite code or a class code
 * gives a ConnectCourse, Backend.route turns it into the launch intent, and the built
 * CourseActivity enters the room. Remote events are fed in through WenbaYoukeSdk calls, and the
 * main looper is idled before each check so the UI catches up. CourseSession is static, so the
 * tests wait on its state number and tearDown quits it.
 */
package com.jalnelia.aclass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static server.Backend.waitFor;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.lifecycle.LiveData;

import com.common.entity.protomsg.CwChatMsg;
import com.common.entity.protomsg.ProtoMsgCodec;
import com.google.gson.JsonObject;
import com.huomiao.ameeting.R;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.aclass.view_model.CourseViewModel;
import com.jalnelia.rtc.youke.WenbaYoukeSdk;
import com.reliable.ReliableApi;
import com.velnovio.data_module.ResultBuilder;
import com.velnovio.data_module.enitiy.ApiSuccessResponse;
import com.velnovio.data_module.enitiy.ConnectCourse;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import server.Backend;

/**
 * A student joins a live class by invite code: the course screen gets the device config from the
 * backend, enters the engine's room and shows the own member, the roster and the chat; the back
 * key's dialog leaves. A teacher's removal ends the class; a class code plays the replay.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseEnterTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public Backend backend = new Backend();

    @Before
    public void setUp() throws Exception {
        backend.signIn("student1");
    }

    @After
    public void tearDown() {
        // Quits the static session so that a test failing partway does not leave its session for
        // the next test.
        CourseSession.quitSession();
    }

    /**
     * The course as the backend hands it out for an invite code (live) or a class code (replay).
     */
    @SuppressWarnings("unchecked")
    private ConnectCourse connect(boolean replay, String code) {
        // Invite codes come straight from Backend.connect. Only class codes go through the view
        // model.
        if (!replay) {
            return Backend.connect(code);
        }
        CourseViewModel viewModel = new CourseViewModel();
        viewModel.connectByClassCode(code);
        LiveData<ResultBuilder<ConnectCourse>> result = viewModel.getClassCodeResult();
        // The LiveData starts out empty and is set when the class-code request returns, so its
        // value is read only once it is non-null.
        waitFor(() -> result.getValue() != null);
        // Any result that is not an ApiSuccessResponse makes this cast throw, so the test fails at
        // setup rather than later inside the screen.
        return ((ApiSuccessResponse<ConnectCourse>) result.getValue().getResponse()).getData();
    }

    /**
     * Opens the course as InviteCodeFragment and ClassCodeFragment do.
     */
    private CourseActivity open(ConnectCourse course) {
        Intent intent = Backend.route(course, 1001);
        // Checks that the route for this course leads to CourseActivity before the test builds
        // that activity itself.
        assertEquals(CourseActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CourseActivity.class, intent).setup().get();
    }

    private String text(CourseActivity activity, int id) {
        // The id must name a TextView; any other view makes the cast throw.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void inviteCodeEntersTheLiveClassAndBackLeavesIt() {
        CourseActivity activity = open(connect(false, "246810"));

        // Entry is asynchronous, so nothing about the room is checked until the session state
        // reaches 3.
        waitFor(() -> CourseSession.getSessionState() == 3);
        CourseSession session = CourseSession.getInstance();
        assertEquals("Alice", CourseSession.getSelfMember().getNickName());
        assertEquals(6, CourseSession.getSelfMember().getRole());
        assertTrue(WenbaYoukeSdk.getInstance().isInRoom());
        // On entry only the student is in the roster, so the count reads 1.
        assertEquals("1", text(activity, R.id.tool_member_count));

        // the teacher comes in and writes in the chat
        WenbaYoukeSdk.getInstance().remoteUserEnter(2001, 9, 0, "Wang", 0, "");
        ShadowLooper.idleMainLooper();
        assertEquals("Wang", session.getMembersMap().get(2001).getNickName());
        assertEquals("2", text(activity, R.id.tool_member_count));
        // The message sets only the uid and the text. The name in the chat line comes from member
        // 2001, who entered just above, so the chat must come after the enter call.
        CwChatMsg chat = new CwChatMsg();
        chat.uid = 2001;
        chat.msg = "Good morning";
        JsonObject json = new JsonObject();
        ProtoMsgCodec.encodeTo(chat, json);
        WenbaYoukeSdk.getInstance().remoteChat(2001, json.toString().getBytes());
        ShadowLooper.idleMainLooper();
        assertEquals("Wang: Good morning\n", text(activity, R.id.chat_list));
        // and goes again
        WenbaYoukeSdk.getInstance().remoteUserLeave(2001);
        ShadowLooper.idleMainLooper();
        assertEquals("1", text(activity, R.id.tool_member_count));

        // onKeyUp is called directly. The back key opens a confirm dialog rather than leaving at
        // once.
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Dialog quit = ShadowDialog.getLatestDialog();
        assertTrue(quit.isShowing());
        assertEquals(app.getString(R.string.str_exit_sure),
                ((TextView) quit.findViewById(R.id.dialog_message)).getText().toString());
        quit.findViewById(R.id.dialog_confirm).performClick();
        // This idle lets the leave steps posted by the confirm click run before the checks.
        ShadowLooper.idleMainLooper();

        assertTrue(activity.isFinishing());
        assertNull(CourseSession.getInstance());
        assertNull(WenbaYoukeSdk.getInstance());
        // The last message the reliable link sent must be the leave report: id 105 with the body
        // shown.
        List<ReliableApi.Sent> sent = ReliableApi.getSentMessages();
        ReliableApi.Sent last = sent.get(sent.size() - 1);
        assertEquals(105, last.msgId);
        assertEquals("{\"status\":2}", last.body);
    }

    @Test
    public void theTeacherRemovingTheStudentEndsTheClassWithTheMessage() {
        CourseActivity activity = open(connect(false, "246810"));
        waitFor(() -> CourseSession.getSessionState() == 3);

        // The kick-out reason arrives as bytes and must show unchanged as the dialog text.
        WenbaYoukeSdk.getInstance().getListener().onKickout(2, "Removed by the teacher".getBytes());
        ShadowLooper.idleMainLooper();

        assertTrue(activity.isFinishing());
        // The activity is finishing and the session is gone before the dialog appears, so the
        // message shows on another screen after a delay.
        assertNull(CourseSession.getInstance());
        // the message shows on the top screen a moment later
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Removed by the teacher", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
    }

    @Test
    public void classCodePlaysTheReplayWithProgress() {
        CourseActivity activity = open(connect(true, "READINGPOEMSREPLAY0002"));

        // 8 while the recording loads, 9 once it plays
        waitFor(() -> CourseSession.getSessionState() >= 8);
        assertTrue(CourseSession.isReplayMode());
        // Moving the clock on by the whole replay length lets the recording play to its end, when
        // the state is 10.
        ShadowLooper.idleMainLooper(WenbaYoukeSdk.REPLAY_DURATION_MS, TimeUnit.MILLISECONDS);
        assertEquals(10, CourseSession.getSessionState());
        assertTrue(activity.findViewById(R.id.classin_replay_layout).isShown());
    }
}
