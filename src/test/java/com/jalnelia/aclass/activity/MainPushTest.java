/*
 * Sends server pushes through ReliableApi.push and a link error through ReliableApi.error, then
 * checks what the main screen and an open classroom show. setUp signs in, grants storage access
 * and waits for the course list, so every test starts with a course already listed. The classroom
 * tests enter through Backend.enterClass, and tearDown quits the static session.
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
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huomiao.ameeting.R;
import com.jalnelia.aclass.CourseSession;
import com.reliable.ReliableApi;
import com.velnovio.data_module.global.UserLiveData;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import server.Backend;

/**
 * Server pushes over the long link reaching the main screen: a course-list refresh (165) shows a
 * course the server has just added, the countdown (163) shows in the open classroom, and the
 * link's "signed in elsewhere" error ends the classroom and the login with its message.
 */
@RunWith(RobolectricTestRunner.class)
public class MainPushTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public Backend backend = new Backend();

    private MainActivity main;

    @Before
    public void setUp() {
        backend.signIn("student1");
        // Storage permissions are granted before the main screen is built.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> listsCourse("Math: Fractions"));
    }

    @After
    public void tearDown() {
        CourseSession.quitSession();
    }

    private boolean listsCourse(String name) {
        RecyclerView list = main.findViewById(R.id.course_list);
        // When the course list view is not there yet, the null check makes the method report
        // false.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.course_name);
            if (title != null && name.contentEquals(title.getText())) {
                return true;
            }
        }
        return false;
    }

    private static void push(int id, String json) {
        // Push bodies are JSON text sent as UTF-8 bytes.
        ReliableApi.push(id, json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void refreshPushShowsTheCourseTheServerAdded() {
        // Copying the first course into a new map keeps all its fields, while the stored entry
        // itself is not touched by the edits below.
        Map<String, Object> course = new LinkedHashMap<>(backend.server.list("courses").get(0));
        course.put("courseId", "5004");
        course.put("courseName", "Art: Colours");
        course.put("roomId", 5004);
        backend.server.list("courses").add(course);
        // The server now has the course, but the screen has not reloaded, so the course stays
        // unlisted until the push arrives.
        assertFalse(listsCourse("Art: Colours"));

        push(165, "{\"type\":0,\"autoRefresh\":true}");
        waitFor(() -> listsCourse("Art: Colours"));
        // The refresh keeps the courses that were already listed.
        assertTrue(listsCourse("Math: Fractions"));
    }

    @Test
    public void countdownPushShowsInTheOpenClassroom() {
        CourseActivity activity = Backend.enterClass("246810", 1001);

        // times in seconds: five minutes from the server time to the deadline
        push(163, "{\"courseId\":\"5001\",\"serverTime\":1767260400,\"startTime\":1767258000,\"endTime\":1767261600,\"deadline\":1767260700}");
        // Worked from the push: deadline 1767260700 minus serverTime 1767260400 is 300 seconds.
        // That is five minutes and zero seconds, the two arguments given here.
        String expected = app.getString(R.string.views_class_countdown, 5, 0);
        ViewGroup toasts = activity.findViewById(R.id.classin_course_toast_view);
        // The countdown may be one of several views in the toast container, so each shown TextView
        // is compared in turn.
        waitFor(() -> {
            for (int i = 0; i < toasts.getChildCount(); i++) {
                if (toasts.getChildAt(i) instanceof TextView && toasts.getChildAt(i).isShown()
                        && expected.contentEquals(((TextView) toasts.getChildAt(i)).getText())) {
                    return true;
                }
            }
            return false;
        });
        // Afterwards, the session's course end time must equal the endTime that was pushed.
        assertEquals(1767261600, CourseSession.getInstance().getConnectCourse().getCourseInfo().getBaseInfo().getEndTime());
    }

    @Test
    public void signedInElsewhereEndsTheClassroomAndTheLogin() {
        CourseActivity activity = Backend.enterClass("246810", 1001);

        ReliableApi.error(2);
        // A single idle is enough for the error to finish both the classroom and the login.
        ShadowLooper.idleMainLooper();

        assertEquals(app.getString(R.string.str_logout_force), ShadowToast.getTextOfLatestToast());
        assertNull(CourseSession.getInstance());
        assertTrue(activity.isFinishing());
        assertFalse(UserLiveData.Companion.getInstance().isLoggedIn());
    }
}
