/*
 * Exercises the courseware view's page list as a teacher or a student: the initial sync, page
 * switches and page removal driven through the room's KV store, a board-control grant, and the
 * download of a packaged courseware. The helpers enter (sign in, enter the class, wait for
 * initialization) and teacherSets (write a versioned JSON message under a KV key) are also
 * imported by CourseWareRestTest. After each KV change, the tests poll with waitFor until the view
 * reflects it.
 */
package com.jalnelia.aclass.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static server.Backend.waitFor;

import android.view.View;

import com.huomiao.ameeting.R;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.aclass.activity.CourseActivity;
import com.jalnelia.aclass.utils.FileDirs;
import com.jalnelia.rtc.youke.WenbaYoukeSdk;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import server.Backend;

/**
 * Courseware pages in a class: the sync builds them, the teacher's page switch shows a page, a
 * packaged courseware is downloaded from the backend and shown.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseWarePagesTest {

    @Rule
    public Backend backend = new Backend();

    @After
    public void tearDown() {
        CourseSession.quitSession();
    }

    /**
     * Returns only after the view reports isInitialized, so callers can inspect its pages at once;
     * the uid comes from the account's sign-in rather than a fixed number.
     */
    static CourseWareView enter(Backend backend, String account, String inviteCode) {
        CourseActivity activity = Backend.enterClass(inviteCode, backend.signIn(account).getUid());
        CourseWareView courseWare = activity.findViewById(R.id.classin_courseware);
        waitFor(courseWare::isInitialized);
        return courseWare;
    }

    /** What the teacher's app writes to the room's KV store: a message under a key. */
    static void teacherSets(int key, int type, String data) {
        // Builds {"ver":1,"type":T,"data":D} with data pasted in as raw JSON, so data must already
        // be valid JSON; the tests pass type 4 with page metadata and type 5 with a page command.
        WenbaYoukeSdk.getInstance().remoteSetKv(key, ("{\"ver\":1,\"type\":" + type + ",\"data\":" + data + "}").getBytes());
    }

    private static String title(CourseWareView courseWare) {
        // Keeps the last CourseTabLayout among the view's direct children; if there is none, tabs
        // stays null and the call below throws NullPointerException.
        CourseTabLayout tabs = null;
        for (int i = 0; i < courseWare.getChildCount(); i++) {
            if (courseWare.getChildAt(i) instanceof CourseTabLayout) {
                tabs = (CourseTabLayout) courseWare.getChildAt(i);
            }
        }
        return tabs.getBinding().titleView.getText().toString();
    }

    @Test
    public void theTeachersSyncBuildsTheMainBoardAndTheCoursePage() {
        // the course has a main courseware (seeded); the sync ensures the main board and its page
        CourseWareView courseWare = enter(backend, "teacher1", "975310");
        waitFor(() -> courseWare.getCourseFileList().size() == 1);
        // The main board is page id 1 while the current page is the PPT page, so the course page
        // is on top and the board is hidden (GONE).
        assertTrue(courseWare.getPageView(1) instanceof BoardPageView);
        PptPageView page = (PptPageView) courseWare.getCurPageView();
        assertEquals("fractions.pptx", page.getMeta().cw_name);
        assertTrue(page.getMeta().isMainCw());
        // The page URL is the backend's URL followed by the converted H5 path, so the relative
        // path in the metadata is resolved against the server.
        assertEquals(backend.server.url() + "/files/courseware/fractions_h5/index.html", page.getUrl());
        assertEquals("7003", courseWare.getCourseFileList().get(0).getFileId());
        assertEquals("fractions.pptx", title(courseWare));
        assertEquals(View.GONE, courseWare.getPageView(1).getVisibility());
    }

    @Test
    public void aPageSwitchByTheTeacherShowsThatPage() {
        CourseWareView courseWare = enter(backend, "student1", "246810");
        assertTrue(courseWare.getCurPageView() instanceof BoardPageView);
        // the teacher opens a page, then brings the main board back to the top
        teacherSets(12 << 12, 4, "{\"cw_id\":12,\"cw_type\":4,\"cw_zorder\":2,\"cw_name\":\"plants.pptx\","
                + "\"cw_conv_url\":\"/files/courseware/fractions_h5/index.html\"}");
        // Page keys are the page id shifted left 12 bits: 12 << 12 = 49152 for page 12 above.
        waitFor(() -> courseWare.getCurPageView() instanceof PptPageView);
        assertEquals("plants.pptx", title(courseWare));
        // The command key is 1 << 24 | 1 << 12 = 16781312, with page id 1 in the bits from 12
        // upward; after it the board is expected on top again.
        teacherSets(1 << 24 | 1 << 12, 5, "{\"cw_cmd_type\":2,\"cw_id\":1,\"cw_zorder\":3,\"detail\":{\"pos\":0}}");
        waitFor(() -> courseWare.getCurPageView() instanceof BoardPageView);
        assertEquals(View.VISIBLE, courseWare.getCurPageView().getVisibility());
        assertEquals(View.GONE, courseWare.getPageView(12).getVisibility());
        assertEquals(courseWare.getCurPageView().getMeta().cw_name, title(courseWare));
        // and closes the page: it goes from the pages
        WenbaYoukeSdk.getInstance().deleteKv(12 << 12);
        waitFor(() -> courseWare.getPageView(12) == null);
        assertEquals(1, courseWare.getPageContainer().getChildCount());
        assertTrue(courseWare.getCurPageView().isShown());
    }

    @Test
    public void aStudentGivenTheBoardControlTurnsThePagesOfANewBoard() {
        CourseWareView courseWare = enter(backend, "student1", "246810");
        // The arguments are action, uid and mask, as in MemberPanelTest's steps; after action 3
        // with mask 16, this student's own page tools are expected to appear.
        WenbaYoukeSdk.getInstance().setMemberPermission(3, 1001, 16);
        waitFor(() -> courseWare.getCurPageView().getBottomPageToolsView().getVisibility() == View.VISIBLE);
        // the teacher opens a second board
        teacherSets(14 << 12, 4, "{\"cw_id\":14,\"cw_type\":1,\"cw_zorder\":2,\"cw_name\":\"Board 2\"}");
        waitFor(() -> courseWare.getPageView(14) != null);
        // A board opened after the grant also shows its tools, so the permission carries over to
        // new pages and not just the existing one.
        assertEquals(View.VISIBLE, courseWare.getPageView(14).getBottomPageToolsView().getVisibility());
    }

    @Test
    public void aPackagedCoursewareIsDownloadedAndShown() {
        CourseWareView courseWare = enter(backend, "student1", "246810");
        // Unlike the page above, this one gives only cw_package_url, so its URL has to come from
        // the downloaded zip.
        teacherSets(13 << 12, 4, "{\"cw_id\":13,\"cw_type\":4,\"cw_zorder\":2,\"cw_name\":\"fractions.pptx\","
                + "\"cw_package_url\":\"/files/courseware/fractions_h5.zip\"}");
        waitFor(() -> courseWare.getPageView(13) != null);
        PptPageView page = (PptPageView) courseWare.getPageView(13);
        // the package comes from the backend, is unpacked next to it and its index page shown
        File index = new File(FileDirs.getCwDir(), "fractions/index.html");
        // The URL stays null until download and unpacking finish, so the test waits for it before
        // comparing it with the file URI.
        waitFor(() -> page.getUrl() != null);
        assertEquals(android.net.Uri.fromFile(index).toString(), page.getUrl());
        assertTrue(new File(FileDirs.getCwDir(), "fractions.zip").exists());
        assertTrue(index.length() > 0);
        assertTrue(page.isShown());
    }
}
