package com.jalnelia.aclass.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;

import androidx.lifecycle.LiveData;

import com.alibaba.android.arouter.launcher.ARouter;
import com.huomiao.ameeting.R;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.aclass.activity.CourseActivity;
import com.jalnelia.aclass.view_model.CourseViewModel;
import com.velnovio.data_module.ResultBuilder;
import com.velnovio.data_module.enitiy.ApiSuccessResponse;
import com.velnovio.data_module.enitiy.ConnectCourse;
import com.velnovio.data_module.enitiy.UserInfo;
import com.velnovio.data_module.global.UserLiveData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/**
 * The teacher enters the class: the courseware sync builds the main board page and shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseWareBoardTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("ameeting.server", server.url());
        Map<String, Object> teacher = server.findUser("teacher1");
        UserInfo user = new UserInfo();
        user.setUid(2001);
        user.setNickName("Wang");
        user.setAccountName("teacher1");
        user.setToken(server.issueToken(teacher));
        UserLiveData.Companion.getInstance().setValue(user);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        CourseSession.quitSession();
        server.stop();
        System.clearProperty("ameeting.server");
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = SystemClock.uptimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", SystemClock.uptimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private CourseActivity enter() {
        CourseViewModel viewModel = new CourseViewModel();
        viewModel.connectByInviteCode("246810", app);
        LiveData<ResultBuilder<ConnectCourse>> result = viewModel.getInviteResult();
        waitFor(() -> result.getValue() != null);
        ConnectCourse course = ((ApiSuccessResponse<ConnectCourse>) result.getValue().getResponse()).getData();
        ARouter.getInstance().build("/pxx/activity/CourseActivity")
                .withSerializable("courseInfo", course)
                .withInt("my_uid", 2001)
                .navigation(app);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(CourseActivity.class, intent).setup().get();
    }

    @Test
    public void theCoursewareSyncBuildsTheMainBoardPage() {
        CourseActivity activity = enter();
        waitFor(() -> CourseSession.getSessionState() == 3);
        CourseWareView courseWare = activity.findViewById(R.id.classin_courseware);
        // the teacher's sync finds no main board, creates its meta through the engine's KV store,
        // and the page is built from the KV change and shown
        waitFor(() -> courseWare.getCurPageView() instanceof BoardPageView);
        BoardPageView page = (BoardPageView) courseWare.getCurPageView();
        assertTrue(page.getMeta().isMainBoard());
        assertTrue(page.getBottomPageToolsView().getVisibility() == android.view.View.VISIBLE);
    }
}
