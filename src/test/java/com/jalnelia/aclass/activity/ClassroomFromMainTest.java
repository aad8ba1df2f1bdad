/*
 * Enters the classroom the way a user does, from the main screen's invite code. setUp signs in,
 * grants both storage permissions, and reports mounted external storage with room to spare.
 * enterFromMain opens the invite dialog and types the code, catches the CourseActivity intent,
 * builds that activity from it, and waits for session state 3. The tests then call the engine
 * listener directly, as the engine would, and check toasts, the reconnect dialog, finishing and
 * CourseSession. tearDown quits the session after each test.
 */
package com.jalnelia.aclass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.Backend.waitFor;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huomiao.ameeting.R;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.aclass.utils.FileDirs;
import com.jalnelia.rtc.youke.WenbaYoukeSdk;
import com.velnovio.data_module.enitiy.ConnectCourse;
import com.zalroren.common.view.VerificationCodeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import server.Backend;

/**
 * From the main screen: the course tab's invite-code button takes the seeded code and the
 * classroom of that course shows the own member. The class ending and a lost connection end the session with
 * their messages.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassroomFromMainTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public Backend backend = new Backend();

    @Before
    public void setUp() {
        backend.signIn("student1");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // 1 GB free on the mounted external storage, above the 300 MB the classroom needs
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Worked number: 262144 blocks at ShadowStatFs's 4096-byte block size give 1,073,741,824
        // bytes free and available.
        ShadowStatFs.registerStats(FileDirs.getRootDir(), 262144, 262144, 262144);
    }

    @After
    public void tearDown() {
        // CourseSession is reached statically, so the session is ended after each test.
        CourseSession.quitSession();
    }

    /**
     * Taps "Invite code" on the main screen's course tab, types the code and opens the classroom
     * the route arrives at.
     */
    private CourseActivity enterFromMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The course tab's button may appear only after the main screen's first load, so the test
        // waits for it.
        waitFor(() -> main.findViewById(R.id.invite_code_button) != null);
        main.findViewById(R.id.invite_code_button).performClick();
        // Runs the click's posted work, so the invite dialog is the latest one shown.
        ShadowLooper.idleMainLooper();
        VerificationCodeView code = ShadowDialog.getLatestDialog().findViewById(R.id.et_input);
        // Only the text is set and nothing is confirmed; the wait below shows whether the code
        // went through.
        code.getEditText().setText("246810");
        Intent[] next = new Intent[1];
        // Each getNextStartedActivity call takes one start off the queue, so other activities
        // started first are skipped until a CourseActivity intent comes up. The one-element array
        // carries it out of the lambda.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && CourseActivity.class.getName().equals(next[0].getComponent().getClassName()));
        // Built from the captured intent, so the activity gets the route's courseInfo and other
        // extras.
        CourseActivity activity = Robolectric.buildActivity(CourseActivity.class, next[0]).setup().get();
        waitFor(() -> CourseSession.getSessionState() == 3);
        return activity;
    }

    @Test
    public void inviteCodeFromTheMainScreenShowsTheClassroomWithTheOwnMember() {
        CourseActivity activity = enterFromMain();

        ConnectCourse course = (ConnectCourse) activity.getIntent().getSerializableExtra("courseInfo");
        // Code 246810 leads to course 5001, entered as student1's uid 1001 with the nickname
        // Alice.
        assertEquals("5001", course.getCourseInfo().getBaseInfo().getCourseId());
        assertEquals(1001, CourseSession.getSelfUid());
        assertEquals("Alice", CourseSession.getSelfMember().getNickName());
        // The member count reads "1", since only the own member is in the room.
        assertEquals("1", ((TextView) activity.findViewById(R.id.tool_member_count)).getText().toString());
        assertTrue(activity.findViewById(R.id.classin_courseware).isShown());
    }

    @Test
    public void classOverEndsTheSessionWithItsMessage() {
        CourseActivity activity = enterFromMain();

        // Calls the listener as the engine would when the class ends.
        WenbaYoukeSdk.getInstance().getListener().onClassOver();
        ShadowLooper.idleMainLooper();

        assertEquals(app.getString(R.string.str_class_over), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // Once the class ends, the toast is shown, the activity is finishing and the session
        // instance is gone.
        assertNull(CourseSession.getInstance());
    }

    @Test
    public void aFailedReconnectEndsTheSessionAfterShowingTheFailure() {
        CourseActivity activity = enterFromMain();

        // onReconnectNotify(0) opens the reconnect dialog; the first child of its content view
        // holds the status text.
        WenbaYoukeSdk.getInstance().getListener().onReconnectNotify(0);
        Dialog reconnect = ShadowDialog.getLatestDialog();
        assertTrue(reconnect.isShowing());
        TextView message = (TextView) ((ViewGroup) reconnect.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(app.getString(R.string.views_reconnecting), message.getText().toString());
        WenbaYoukeSdk.getInstance().getListener().onDisconnect();
        // onDisconnect moves the session to state 4 and changes the dialog text, but the activity
        // is not finishing yet.
        assertEquals(4, CourseSession.getSessionState());
        assertTrue(reconnect.isShowing());
        assertEquals(app.getString(R.string.views_reconnect_failed), message.getText().toString());
        assertFalse(activity.isFinishing());

        // After 2000 ms the dialog closes, the activity finishes and the session is cleared.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertFalse(reconnect.isShowing());
        assertTrue(activity.isFinishing());
        assertNull(CourseSession.getInstance());
    }
}
