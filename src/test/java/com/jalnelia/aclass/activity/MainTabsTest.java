/*
 * Signs in with a password through the shared user state and builds the main activity. It then
 * drives the screen only through clicks and backend changes, polling with waitFor until the screen
 * matches. onScreen judges visibility from layout, tap pairs a click with a two-sided visibility
 * wait, and listsClass scans the class list's bound rows by title. The class test edits the
 * backend's class list before each long-link push, so a new name can appear only after the app
 * fetches the list again.
 */
package com.jalnelia.aclass.activity;

import static org.junit.Assert.assertEquals;
import static server.Backend.waitFor;

import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huomiao.ameeting.R;
import com.reliable.ReliableApi;
import com.velnovio.data_module.enitiy.UserInfo;
import com.velnovio.data_module.global.UserLiveData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import server.Backend;

/**
 * The main screen after a password login: the class tab lists the user's classes from the
 * backend and follows the long link's class pushes, and each of the four tab buttons brings its
 * own page on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    @Rule
    public Backend backend = new Backend();

    private MainActivity main;

    @Before
    public void setUp() {
        // Starts the singleton from an empty UserInfo before logging in, so the wait below tracks
        // this login and not a value left by an earlier test.
        UserLiveData.Companion.getInstance().setValue(new UserInfo());
        UserLiveData.Companion.getInstance().updateLoginUserPwd("13800000001", "123456", null);
        // The activity is built only after the login is reported, so it starts with a logged-in
        // user.
        waitFor(() -> UserLiveData.Companion.getInstance().isLoggedIn());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The view is laid out inside the screen's visible area (not on an off-screen page). */
    private boolean onScreen(int id) {
        View view = main.findViewById(id);
        // isShown alone can be true for a page that is laid out but scrolled away.
        // getGlobalVisibleRect returns false when no part of the view lies in the visible area,
        // and that is what sets the current tab's page apart from the others.
        return view != null && view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    /** Taps a tab button and waits until its page is on screen and the one it replaces is not. */
    private void tap(int tab, int page, int replaced) {
        main.findViewById(tab).performClick();
        // Also requiring the replaced page to be gone keeps the wait from passing while both pages
        // are still visible during the switch.
        waitFor(() -> onScreen(page) && !onScreen(replaced));
    }

    private boolean listsClass(String name) {
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // Only rows the RecyclerView has laid out as children are scanned, so a class scrolled out
        // of view counts as absent. A missing list gives false rather than an exception.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.class_name);
            if (title != null && name.contentEquals(title.getText())) {
                return true;
            }
        }
        return false;
    }

    /** The user's classes, then the long link's pushes 169 (classes changed) and 168 (reload). */
    @Test
    public void classTabListsTheUsersClassesAndFollowsThePushes() {
        tap(R.id.main_playback_tab, R.id.recycler_view, R.id.course_list);
        waitFor(() -> listsClass("Grade 5 Class 1") && listsClass("Grade 5 Reading Club"));
        // The adapter count confirms that the two names are the whole list and not two entries out
        // of several.
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        // The name changes only on the backend, so the new title can come only from a fetch the
        // push causes.
        backend.server.list("classes").get(0).put("className", "Grade 5 Class 1A");
        ReliableApi.push(169, "{\"classIds\":[301]}".getBytes(StandardCharsets.UTF_8));
        waitFor(() -> listsClass("Grade 5 Class 1A"));

        // The added class copies every field of the second entry and then overrides its id and
        // name, so it has the same shape as the seeded classes.
        Map<String, Object> added = new LinkedHashMap<>(backend.server.list("classes").get(1));
        added.put("classId", 303);
        added.put("className", "Grade 5 Art Club");
        backend.server.list("classes").add(added);
        ReliableApi.push(168, "{}".getBytes(StandardCharsets.UTF_8));
        waitFor(() -> listsClass("Grade 5 Art Club"));
    }

    @Test
    public void eachTabShowsItsPage() {
        waitFor(() -> onScreen(R.id.course_list));

        tap(R.id.main_cloud_tab, R.id.cloud_file_list, R.id.course_list);
        tap(R.id.main_setting_tab, R.id.nick_name, R.id.cloud_file_list);
        assertEquals("Alice", ((TextView) main.findViewById(R.id.nick_name)).getText().toString());
        tap(R.id.main_playback_tab, R.id.recycler_view, R.id.nick_name);
        tap(R.id.main_course_tab, R.id.course_list, R.id.recycler_view);
    }
}
