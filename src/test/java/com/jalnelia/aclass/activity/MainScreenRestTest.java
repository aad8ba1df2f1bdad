/*
 * Builds MainActivity after a password login and checks the main screen's remaining features, one
 * per test. Each check waits on what the screen shows, reading tabs, list rows, dialogs, popups
 * and toasts. Other checks wait on what reached backend.server: its events, its stored files, and
 * its list data, which the tests also edit to change the server's replies. The controller is kept
 * so that a test can deliver a new intent to the same activity.
 */
package com.jalnelia.aclass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.Backend.waitFor;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Rect;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.huomiao.ameeting.R;
import com.jalnelia.aclass.log.LogUploader;
import com.jalnelia.aclass.log.LogWriter;
import com.jalnelia.aclass.utils.FileDirs;
import com.velnovio.data_module.enitiy.UserInfo;
import com.velnovio.data_module.global.UserLiveData;
import com.velnovio.proxy.widget.BadgeRadioButton;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import server.Backend;
import server.StandInServer;

/**
 * The rest of the main screen: the tabs the user's permissions allow and the unread badge, the
 * history groups and their popup, the low-disk dialog, entering a course from the list with its
 * event, a class's detail page and pull-to-refresh, and a new intent back to the course tab.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenRestTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public Backend backend = new Backend();

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // A fresh UserInfo is set before the password login, so the login has a user value to fill
        // in.
        UserLiveData.Companion.getInstance().setValue(new UserInfo());
        UserLiveData.Companion.getInstance().updateLoginUserPwd("13800000001", "123456", null);
        // The main screen is built only after the login has completed.
        waitFor(() -> UserLiveData.Companion.getInstance().isLoggedIn());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    private static boolean lists(RecyclerView list, int id, String text) {
        // A list that is not inflated yet reports false, so the wait keeps going.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            if (view != null && text.contentEquals(view.getText())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void permissionsShowTheTabsAndTheBadgeCountsUnread() throws Exception {
        // The badge count is a private field, so it is read through reflection.
        Field count = BadgeRadioButton.class.getDeclaredField("badgeCount");
        count.setAccessible(true);
        View tab = main.findViewById(R.id.main_playback_tab);
        waitFor(() -> {
            try {
                return count.getInt(tab) == 4;
            } catch (IllegalAccessException e) {
                return false;
            }
        });
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_playback_tab_container).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_cloud_tab_container).getVisibility());

        UserInfo info = UserLiveData.Companion.getInstance().getValue();
        info.setPlaybackPermission(0);
        info.setCloudPermission(0);
        // The same UserInfo object is set again, so observers hear about the changed permissions.
        UserLiveData.Companion.getInstance().setValue(info);
        waitFor(() -> main.findViewById(R.id.main_playback_tab_container).getVisibility() == View.GONE
                && main.findViewById(R.id.main_cloud_tab_container).getVisibility() == View.GONE);
    }

    @Test
    public void historyShowsItsGroupsAndThePopupRegroupsThemByClass() {
        ((ViewPager2) main.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        waitFor(() -> lists(main.findViewById(R.id.history_list), R.id.course_name, "Reading: Poems")
                && main.findViewById(R.id.tv_history_type).isShown());

        main.findViewById(R.id.tv_history_type).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // The popup is found as the latest one the application showed, which is the one the tap
        // just opened.
        popup.getContentView().findViewById(R.id.rb_by_class).performClick();
        waitFor(() -> lists(main.findViewById(R.id.history_list), R.id.group_title, "Grade 5 Reading Club"));
        assertEquals(app.getString(R.string.by_class), ((TextView) main.findViewById(R.id.tv_history_type)).getText().toString());
        // Choosing a grouping closes the popup and shows the choice as the label.
        assertTrue(!popup.isShowing());
    }

    @Test
    public void lowDiskOffersToClearTheCache() {
        // 100 MB free on the mounted external storage, under the 300 MB the check asks for
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric's StatFs shadow uses 4096-byte blocks: 25600 blocks times 4096 is 104857600
        // bytes, or 100 MB, for total, free and available space alike.
        ShadowStatFs.registerStats(FileDirs.getRootDir(), 25600, 25600, 25600);
        waitFor(() -> main.findViewById(R.id.low_disk_button) != null);
        main.findViewById(R.id.low_disk_button).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.low_disk_not_enter),
                ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.dialog_confirm).performClick();
        // The toast is waited for rather than read at once.
        waitFor(() -> app.getString(R.string.str_clear_cache_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void tappingACourseOpensTheClassroomAndReportsTheEntry() {
        waitFor(() -> lists(main.findViewById(R.id.course_list), R.id.course_name, "Math: Fractions"));
        // rows take a click once 500 ms have passed on the clock since the last one
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((RecyclerView) main.findViewById(R.id.course_list)).getChildAt(0).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && CourseActivity.class.getName().equals(next[0].getComponent().getClassName()));
        waitFor(() -> {
            // The server's event list is read under its own lock, because the app may be adding to
            // it while the stream walks through it.
            synchronized (backend.server.events()) {
                // eventType is read as a Number and compared by intValue, so it matches however
                // the number was parsed. The wait ends on an event of type 10057.
                return backend.server.events().stream().anyMatch(e -> 10057 == ((Number) StandInServer.castMap(e).get("eventType")).intValue());
            }
        });
    }

    @Test
    public void aClassOpensItsDetailPageAndAPullRefreshesTheList() {
        main.findViewById(R.id.main_playback_tab).performClick();
        waitFor(() -> lists(main.findViewById(R.id.recycler_view), R.id.class_name, "Grade 5 Class 1"));
        RecyclerView list = main.findViewById(R.id.recycler_view);
        list.getChildAt(0).performClick();
        Intent next = Backend.nextStarted();
        // The extras string also serves as the failure message, so a wrong link shows what the
        // intent carried.
        assertTrue(String.valueOf(next.getExtras()), String.valueOf(next.getExtras()).contains("class-detail?classid=301"));

        // The server's class list is edited in place, so the next reload returns the new name.
        backend.server.list("classes").get(0).put("className", "Grade 5 Class 1B");
        pullDown(main.findViewById(R.id.refreshLayout));
        waitFor(() -> lists(main.findViewById(R.id.recycler_view), R.id.class_name, "Grade 5 Class 1B"));

        // a failed reload closes the refresh indicator too, so the list can be pulled again
        backend.server.route("POST", "/api/class/list", req -> {
            throw new StandInServer.ApiError(500, "busy");
        });
        pullDown(main.findViewById(R.id.refreshLayout));
        View content = (View) list.getParent();
        // Right after the pull, the content is still moved down by the drag.
        assertTrue(content.getTranslationY() > 0);
        // A translation back at zero means the indicator closed after the failed reload.
        waitFor(() -> content.getTranslationY() == 0);
    }

    private static void pullDown(View refresh) {
        // All four events share one down time and one event time.
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 300},
                {MotionEvent.ACTION_MOVE, 700}, {MotionEvent.ACTION_UP, 700}}) {
            // Drags straight down at x 100 from y 10 through 300 to 700 and lets go there, 690
            // pixels in all.
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        }
    }

    @Test
    public void aNewIntentWithACourseReturnsToTheCourseTab() {
        waitFor(() -> onScreen(R.id.course_list));
        main.findViewById(R.id.main_cloud_tab).performClick();
        waitFor(() -> onScreen(R.id.cloud_file_list) && !onScreen(R.id.course_list));

        // The courseid extra is what sends the screen back to the course tab.
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("courseid", "5001"));
        waitFor(() -> onScreen(R.id.course_list) && !onScreen(R.id.cloud_file_list));
        assertEquals(R.id.main_course_tab, ((RadioGroup) main.findViewById(R.id.main_radiogroup)).getCheckedRadioButtonId());
    }

    private boolean onScreen(int id) {
        View view = main.findViewById(id);
        // isShown alone still holds for a page kept off screen. The visible-rect check also asks
        // that some part of the view is on the display.
        return view != null && view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    @Test
    public void aChosenMediaResultIsUploadedByTheCloudPage() throws Exception {
        File chosen = new File(app.getCacheDir(), "notes.pdf");
        Files.write(chosen.toPath(), new byte[]{1, 2, 3});
        Intent data = new Intent();
        data.setClipData(ClipData.newRawUri("media", Uri.fromFile(chosen)));
        // Delivers a result for request code 888 that carries a picked file through ClipData.
        main.onActivityResult(888, Activity.RESULT_OK, data);
        // Once uploaded, the file appears in the server's files under the cloud path with its own
        // name.
        waitFor(() -> backend.server.files().containsKey("/files/cloud/1/notes.pdf"));
    }

    @Test
    public void startingTheMainScreenSendsTheLogsUp() {
        // The uploader is created before the main screen is built.
        LogUploader.getInstance();
        LogWriter log = LogWriter.forContext(app);
        // Writing a line makes sure the log file exists before the main screen starts.
        log.info("MainScreenRestTest", "a line before the main screen");
        Robolectric.buildActivity(MainActivity.class).setup();
        // The wait ends when the server holds the writer's log file under the log path.
        waitFor(() -> backend.server.files().containsKey("/files/log/" + log.getFile().getName()));
    }
}
