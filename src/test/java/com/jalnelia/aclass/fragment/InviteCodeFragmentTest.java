package com.jalnelia.aclass.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.huomiao.ameeting.R;
import com.jalnelia.aclass.activity.CourseActivity;
import com.jalnelia.aclass.utils.FileDirs;
import com.velnovio.data_module.enitiy.ConnectCourse;
import com.velnovio.data_module.enitiy.UserInfo;
import com.velnovio.data_module.global.UserLiveData;
import com.zalroren.common.view.VerificationCodeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.util.function.BooleanSupplier;

import server.StandInServer;

/**
 * Joining by invite code: an unknown code shows the server's message under the boxes; the seeded
 * course's code opens the classroom route with that course.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteCodeFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("ameeting.server", server.url());
        UserInfo user = new UserInfo();
        user.setUid(1001);
        user.setAccountName("student1");
        user.setToken(server.issueToken(server.findUser("student1")));
        UserLiveData.Companion.getInstance().setValue(user);
        // 1 GB free, above the 300 MB the classroom needs
        ShadowStatFs.registerStats(FileDirs.getRootDir(), 262144, 262144, 262144);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("ameeting.server");
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Test
    public void wrongCodeShowsTheMessageAndTheRightOneOpensTheClassroom() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        InviteCodeFragment fragment = InviteCodeFragment.newInstance(null);
        fragment.show(activity.getSupportFragmentManager());
        ShadowLooper.idleMainLooper();
        VerificationCodeView code = fragment.getView().findViewById(R.id.et_input);
        TextView tips = fragment.getView().findViewById(R.id.tips);

        code.getEditText().setText("999999");
        waitFor(() -> "Invite code does not exist".contentEquals(tips.getText()));

        code.getEditText().setText("246810");
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(CourseActivity.class.getName(), next[0].getComponent().getClassName());
        ConnectCourse course = (ConnectCourse) next[0].getSerializableExtra("courseInfo");
        assertEquals("5001", course.getCourseInfo().getBaseInfo().getCourseId());
        assertEquals(1001, next[0].getIntExtra("my_uid", 0));
    }
}
