/*
 * Builds MainActivity for a signed-in student and works through the course tab. Each test waits
 * until the course list's rows show a known course name. It then drives a logout, a tap on a
 * course row, or a detach, attach and remove of the course pages. Each outcome is read from the
 * next started activity or from the fragment manager.
 */
package com.jalnelia.aclass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.Backend.waitFor;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huomiao.ameeting.R;
import com.jalnelia.aclass.YKApplication;
import com.jalnelia.aclass.fragment.CourseViewPagerFragment;
import com.jalnelia.aclasshd.fragment.CourseFragment;
import com.velnovio.data_module.global.UserLiveData;
import com.velnovio.login.activity.SmsLoginActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import server.Backend;

/**
 * The main screen of a logged-in student: the course tab lists the student's courses from the
 * backend, a tap on a course opens the classroom once the network is up, and logout returns to
 * the login screen with the session cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public Backend backend = new Backend();

    @Before
    public void setUp() {
        backend.signIn("student1");
    }

    /**
     * Only the rows the RecyclerView has laid out as children are searched, so a course scrolled
     * out of view is not found.
     */
    private static boolean listsCourse(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.course_name);
            // contentEquals compares against whatever CharSequence the TextView holds, styled text
            // included.
            if (title != null && name.contentEquals(title.getText())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void courseTabListsTheStudentsCoursesAndLogoutReturnsToLogin() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The application holds the current main activity, and after setup it must be this one.
        assertEquals(main, YKApplication.the().getMainActivity());

        waitFor(() -> {
            RecyclerView list = main.findViewById(R.id.course_list);
            return list != null && list.isShown() && listsCourse(list, "Math: Fractions");
        });
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_radiogroup).getVisibility());

        main.logout();
        // A one-element array lets the lambda keep the intent it read, because a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each check looks at the next
        // started activity until the login screen turns up.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && SmsLoginActivity.class.getName().equals(next[0].getComponent().getClassName()));
        assertTrue(main.isFinishing());
        assertTrue(!UserLiveData.Companion.getInstance().isLoggedIn());
    }

    @Test
    public void aCourseTapAfterTheNetworkComesUpOpensTheClassroom() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> {
            RecyclerView list = main.findViewById(R.id.course_list);
            // Unlike the first test, this wait only asks that the list holds the course, not that
            // it is shown.
            return list != null && listsCourse(list, "Math: Fractions");
        });
        // the connectivity broadcast the phone sends once the service listens: the network is up
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // rows take a click once 500 ms have passed on the clock since the last one
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((RecyclerView) main.findViewById(R.id.course_list)).getChildAt(0).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && CourseActivity.class.getName().equals(next[0].getComponent().getClassName()));
    }

    @Test
    public void theCoursePagesComeBackWithARebuiltViewAndLeaveWithTheirPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentManager fm = main.getSupportFragmentManager();
        Fragment page = null;
        // If several course pager fragments are present, the last one found is used. If there are
        // none, page stays null and the detach below fails.
        for (Fragment f : fm.getFragments()) {
            if (f instanceof CourseViewPagerFragment) page = f;
        }
        // the view goes and comes back, as from the back stack: the same pages list the courses
        fm.beginTransaction().detach(page).commitNow();
        // commitNow runs each transaction at once, so the view is torn down and rebuilt before the
        // wait below.
        fm.beginTransaction().attach(page).commitNow();
        waitFor(() -> {
            RecyclerView list = main.findViewById(R.id.course_list);
            return list != null && list.isShown() && listsCourse(list, "Math: Fractions");
        });
        fm.beginTransaction().remove(page).commitNow();
        // getFragments lists only this manager's own fragments, so this checks that removing the
        // pages left no CourseFragment among them.
        for (Fragment f : fm.getFragments()) {
            assertTrue(!(f instanceof CourseFragment));
        }
    }
}
