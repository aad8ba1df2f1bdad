/*
 * Signs in a student, enters a class and runs three course-screen debug entries by label through
 * DebugMenu.run. Each toggle is compared with the value read just before it runs, because these
 * switches live in static fields or a shared service and may have been flipped by earlier tests.
 * tearDown quits the course session so no session is left open for the next test.
 */
package com.jalnelia.aclass.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.base.activity.SingleFragmentActivity;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.aclass.activity.CourseActivity;
import com.jalnelia.aclass.view.GridRulerView;
import com.lei.core.DebugMenu;
import com.velnovio.proxy.AppServices;
import com.velnovio.proxy.PenDebugSwitches;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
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
    }

    @After
    public void tearDown() {
        CourseSession.quitSession();
    }

    @Test
    public void debugEntriesRunOnTheCourseScreen() {
        CourseActivity activity = Backend.enterClass("246810", 1001);

        // Reading the flag first makes the check hold whichever way it was left; the entry only
        // has to flip it.
        boolean grid = GridRulerView.debugEnabled;
        assertTrue(DebugMenu.run(activity, "网格线开关"));
        assertEquals(!grid, GridRulerView.debugEnabled);

        boolean skipClosePoints = AppServices.getService(PenDebugSwitches.class).isSkipClosePoints();
        assertTrue(DebugMenu.run(activity, "笔锋锯齿优化"));
        assertEquals(!skipClosePoints, AppServices.getService(PenDebugSwitches.class).isSkipClosePoints());
        // The toast ends with the switch's new value. If it was false before, the toast must read
        // true.
        assertEquals("bifeng 锯齿 " + !skipClosePoints, ShadowToast.getTextOfLatestToast());

        assertTrue(DebugMenu.run(activity, "about us"));
        Intent about = shadowOf(app).getNextStartedActivity();
        assertEquals(SingleFragmentActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("/pxx/ABOUT_US", about.getStringExtra(SingleFragmentActivity.EXTRA_ROUTE));
        // Besides starting the about page with its route, this entry ends the course session, so
        // getInstance returns null afterwards.
        assertNull(CourseSession.getInstance());
    }
}
