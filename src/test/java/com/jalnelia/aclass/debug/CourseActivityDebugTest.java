package com.jalnelia.aclass.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.Backend.waitFor;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.base.activity.SingleFragmentActivity;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.aclass.activity.CourseActivity;
import com.jalnelia.aclass.view.GridRulerView;
import com.jalnelia.aclass.view_model.CourseViewModel;
import com.lei.core.DebugMenu;
import com.velnovio.data_module.enitiy.ApiSuccessResponse;
import com.velnovio.data_module.enitiy.ConnectCourse;
import com.velnovio.proxy.AppServices;
import com.velnovio.proxy.PermissionToggle;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

/**
 * The course screen's debug menu as the debug-menu library finds it (@DebugTarget): the grid and
 * pen-stroke toggles, and "about us", which opens the page and leaves the class.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseActivityDebugTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public Backend backend = new Backend();

    @Before
    public void setUp() throws Exception {
        backend.signIn("student1");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        CourseSession.quitSession();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void debugEntriesRunOnTheCourseScreen() {
        CourseViewModel viewModel = new CourseViewModel();
        viewModel.connectByInviteCode("246810", app);
        waitFor(() -> viewModel.getInviteResult().getValue() != null);
        ConnectCourse course = ((ApiSuccessResponse<ConnectCourse>) viewModel.getInviteResult().getValue().getResponse()).getData();
        ARouter.getInstance().build("/pxx/activity/CourseActivity")
                .withSerializable("courseInfo", course).withInt("my_uid", 1001).navigation(app);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        CourseActivity activity = Robolectric.buildActivity(CourseActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        waitFor(() -> CourseSession.getSessionState() == 3);

        boolean grid = GridRulerView.debugEnabled;
        assertTrue(DebugMenu.run(activity, "网格线开关"));
        assertEquals(!grid, GridRulerView.debugEnabled);

        boolean muted = AppServices.getService(PermissionToggle.class).isMuted();
        assertTrue(DebugMenu.run(activity, "笔锋锯齿优化"));
        assertEquals(!muted, AppServices.getService(PermissionToggle.class).isMuted());
        assertEquals("bifeng 锯齿 " + !muted, ShadowToast.getTextOfLatestToast());

        assertTrue(DebugMenu.run(activity, "about us"));
        Intent about = shadowOf(app).getNextStartedActivity();
        assertEquals(SingleFragmentActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("/pxx/ABOUT_US", about.getStringExtra(SingleFragmentActivity.EXTRA_ROUTE));
        assertNull(CourseSession.getInstance());
    }
}
