package com.jalnelia.aclass.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static server.Backend.waitFor;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.huomiao.ameeting.R;
import com.jalnelia.aclass.activity.CourseActivity;
import com.jalnelia.aclass.utils.FileDirs;
import com.velnovio.data_module.enitiy.ConnectCourse;
import com.zalroren.common.view.VerificationCodeView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import server.Backend;

/**
 * Joining by invite code: an unknown code shows the server's message under the boxes; the seeded
 * course's code opens the classroom route with that course.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteCodeFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public Backend backend = new Backend();

    @Before
    public void setUp() throws Exception {
        backend.signIn("student1");
        // 1 GB free on the mounted external storage, above the 300 MB the classroom needs
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(FileDirs.getRootDir(), 262144, 262144, 262144);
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
