/*
 * Checks the class's member panel as the teacher. Each row control leaves an {action, uid, mask}
 * entry in the engine's permission list, and the row's checked state follows what the engine sends
 * back. Praise goes through the KV store to the row count and the server count, and the panel-wide
 * controls open or close all mics, praise the stage, rotate or clear the stage, and toggle
 * automatic rotation. setUp enters class 246810 as uid 2001 and keeps the activity, engine and
 * member list for the helpers; idle steps the main looper so engine callbacks reach the list
 * before it is read.
 */
package com.jalnelia.aclass.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static server.Backend.waitFor;

import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.huomiao.ameeting.R;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.aclass.activity.CourseActivity;
import com.jalnelia.aclass.view.holder.AdminMemberHolder;
import com.jalnelia.aclass.view.holder.MemberHolder;
import com.jalnelia.rtc.MemberStageController;
import com.jalnelia.rtc.youke.WenbaYoukeSdk;
import com.velnovio.data_module.enitiy.CourseInfo;
import com.velnovio.data_module.enitiy.CourseMember;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import server.Backend;

/**
 * The teacher works the member panel: each control goes to the engine and the panel shows the
 * state the engine sends back; praise reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberPanelTest {

    @Rule
    public Backend backend = new Backend();

    private CourseActivity activity;
    private WenbaYoukeSdk sdk;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        backend.signIn("teacher1");
        activity = Backend.enterClass("246810", 2001);
        sdk = WenbaYoukeSdk.getInstance();
        list = activity.findViewById(R.id.recycler_view);
    }

    @After
    public void tearDown() {
        CourseSession.quitSession();
    }

    private void openPanel() {
        // Idles before the click so members entered just before are in place, and again afterwards
        // so the opened panel has laid out its rows.
        idle();
        activity.findViewById(R.id.tool_members).performClick();
        idle();
    }

    private void idle() {
        // Advances the main looper 100 ms, running the engine callbacks and list updates posted
        // there.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** The panel's row of the member, or null. */
    private View row(String name) {
        // Only rows currently laid out as children are searched, so a row scrolled out of view
        // returns null just like a member who is gone.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (name.equals(((TextView) child.findViewById(R.id.user_name)).getText().toString())) {
                return child;
            }
        }
        return null;
    }

    private boolean checked(String name, int id) {
        // Throws NullPointerException if the row is missing, so callers use it only for members
        // known to be listed.
        return ((CompoundButton) row(name).findViewById(id)).isChecked();
    }

    private int[] lastPermission() {
        List<int[]> permissions = sdk.getPermissions();
        // Takes the last entry, so each step checks the call its own click made; an empty list
        // throws.
        return permissions.get(permissions.size() - 1);
    }

    @Test
    public void eachMemberControlGoesToTheEngineAndThePanelShowsIt() {
        // uid 1001 with role 6, the student role in the holder test below.
        sdk.remoteUserEnter(1001, 6, 0, "Alice", 0, "");
        openPanel();
        assertFalse(checked("Alice", R.id.user_stage));

        // control, engine call {action, uid, mask}, state the row shows afterwards
        int[][] steps = {
                {R.id.user_stage, 3, 2, 1}, {R.id.user_auth, 3, 16, 1}, {R.id.user_mic, 3, 1, 1},
                {R.id.user_group_stage, 3, 128, 1}, {R.id.user_group_stage, 4, 128, 0},
                {R.id.user_chat, 3, 4, 1}, {R.id.user_bigstage, 3, 35, 1}, {R.id.user_bigstage, 4, 160, 0},
                {R.id.user_mic, 4, 1, 0}, {R.id.user_auth, 4, 16, 0}, {R.id.user_chat, 4, 4, 0},
                {R.id.user_stage, 4, 114, 0}};
        for (int[] step : steps) {
            // The engine call is checked right after the click, while the row's state is checked
            // only after idling, once the engine's answer has reached it.
            row("Alice").findViewById(step[0]).performClick();
            assertArrayEquals(new int[]{step[1], 1001, step[2]}, lastPermission());
            idle();
            assertEquals(step[3] == 1, checked("Alice", step[0]));
        }

        // praise: through the engine's shared store, the count in the row, the server
        row("Alice").findViewById(R.id.user_praise_img).performClick();
        // Praise is written to the shared store under key 184549376 with the member's uid in the
        // JSON; the row count and the server count follow from it.
        assertTrue(new String(sdk.getKv(184549376)).contains("\"uid\":1001"));
        idle();
        assertEquals("1", ((TextView) row("Alice").findViewById(R.id.user_praise_text)).getText().toString());
        // The server keeps praise per course, course id 5001, by uid; this waits until uid 1001
        // has one.
        waitFor(() -> praise("5001", 1001) == 1);

        // kick out: the engine takes the member out of the room and the row goes
        row("Alice").findViewById(R.id.user_kick_out).performClick();
        // Kick-out is action 3 with mask 8, and the row disappears once the engine has removed the
        // member.
        assertArrayEquals(new int[]{3, 1001, 8}, lastPermission());
        idle();
        assertNull(row("Alice"));

        // an assistant's row: the same stage control, no kick-out
        sdk.remoteUserEnter(3001, 12, 0, "Zhao", 0, "");
        idle();
        // In this role 12 row, kick-out is disabled, yet the stage control sends the same {3, uid,
        // 2} as for a student.
        assertFalse(row("Zhao").findViewById(R.id.user_kick_out).isEnabled());
        row("Zhao").findViewById(R.id.user_stage).performClick();
        assertArrayEquals(new int[]{3, 3001, 2}, lastPermission());
        idle();
        assertTrue(checked("Zhao", R.id.user_stage));
    }

    @Test
    public void aRecycledRowOfAMemberWithoutAGroupShowsNoGroupInAGroupCourse() throws Exception {
        Field group = CourseInfo.BaseInfo.class.getDeclaredField("group");
        group.setAccessible(true);
        // Reflection sets BaseInfo's declared field group to true on the session's course, making
        // it a group course for the rows below.
        group.set(CourseSession.getInstance().getConnectCourse().getCourseInfo().getBaseInfo(), true);
        // The student holder and the admin holder go through the same steps.
        for (MemberHolder holder : new MemberHolder[]{new MemberHolder(), new AdminMemberHolder()}) {
            holder.mContext = activity;
            BaseViewHolder row = new BaseViewHolder(View.inflate(activity, holder.layout(), null));
            // an admin row (view type 1) shows admins (role 12), the other students (role 6)
            CourseMember grouped = new CourseMember();
            CourseMember plain = new CourseMember();
            grouped.setRole(holder.viewType() == 1 ? 12 : 6);
            plain.setRole(grouped.getRole());
            grouped.setGroupId(3);
            grouped.setGroupName("Red");
            // One row view is bound first to a grouped member and then to a plain one, as a
            // RecyclerView reuses rows; the second bind must clear what the first showed.
            holder.convert(row, grouped, 0);
            holder.convert(row, plain, 0);
            assertEquals(View.GONE, row.getView(R.id.group_reveal).getVisibility());
            // Only the student row (view type 0) is expected to have an empty group name.
            if (holder.viewType() == 0) {
                assertEquals("", ((TextView) row.getView(R.id.group_name)).getText().toString());
            }
        }
    }

    @Test
    public void stageWideControlsAndRotation() {
        sdk.remoteUserEnter(1001, 6, 2, "Alice", 0, "");
        // under the name the server's roster gives 1002
        sdk.remoteUserEnter(1002, 6, 0, "Bob 2", 0, "");
        openPanel();
        View panel = activity.findViewById(R.id.user_info_list);

        panel.findViewById(R.id.iv_open_all_mic).performClick();
        // Open-all and close-all mic each end with an engine call for 1001, and that member's mic
        // toggle follows.
        assertArrayEquals(new int[]{3, 1001, 1}, lastPermission());
        idle();
        assertTrue(checked("Alice", R.id.user_mic));
        panel.findViewById(R.id.iv_close_all_mic).performClick();
        assertArrayEquals(new int[]{4, 1001, 1}, lastPermission());
        idle();
        assertFalse(checked("Alice", R.id.user_mic));

        // Stage praise raises the count to 1 and reaches the server just as the row's praise did.
        panel.findViewById(R.id.iv_stage_praise).performClick();
        idle();
        assertEquals("1", ((TextView) row("Alice").findViewById(R.id.user_praise_text)).getText().toString());
        waitFor(() -> praise("5001", 1001) == 1);

        // rotate once: the stage is given again from the members with video, Bob among them
        panel.findViewById(R.id.iv_change_stage).performClick();
        // The rotation revokes stage mask 2 from 1001 and grants it to 1002; anyMatch searches the
        // whole list rather than the last entry.
        assertTrue(sdk.getPermissions().stream().anyMatch(p -> p[0] == 4 && p[1] == 1001 && p[2] == 2));
        assertTrue(sdk.getPermissions().stream().anyMatch(p -> p[0] == 3 && p[1] == 1002 && p[2] == 2));
        idle();
        assertTrue(checked("Bob 2", R.id.user_stage));

        panel.findViewById(R.id.iv_resign_en_masse).performClick();
        // The last two entries are the clear-stage calls, one for each member on stage, and both
        // revoke mask 114.
        List<int[]> revoked = sdk.getPermissions().subList(sdk.getPermissions().size() - 2, sdk.getPermissions().size());
        assertTrue(revoked.stream().allMatch(p -> p[0] == 4 && p[2] == 114));
        idle();
        assertFalse(checked("Alice", R.id.user_stage));
        assertFalse(checked("Bob 2", R.id.user_stage));

        // automatic rotation: the state goes out through the engine and one timer runs, also
        // when the same state comes back from the room
        CompoundButton shuffling = panel.findViewById(R.id.cb_shuffling);
        // Counts the live timer threads before the toggle, since others may already be running,
        // and the checks compare with that baseline.
        int others = rotationTimers();
        shuffling.performClick();
        // Turning rotation on writes is_on true under key 100663296.
        assertTrue(new String(sdk.getKv(100663296)).contains("\"is_on\":true"));
        waitFor(() -> rotationTimers() == others + 1);
        // Writes the same value back as a remote change; the count must stay at baseline plus one,
        // so the echoed state does not start a second timer.
        sdk.remoteSetKv(100663296, sdk.getKv(100663296));
        idle();
        assertTrue(shuffling.isChecked());
        waitFor(() -> rotationTimers() == others + 1);
        shuffling.performClick();
        assertTrue(new String(sdk.getKv(100663296)).contains("\"is_on\":false"));
        // Turning rotation off writes is_on false, and the count returns to the baseline once the
        // timer thread has ended.
        waitFor(() -> rotationTimers() == others);
    }

    @Test
    public void rotatingOnceAfterALeaveAndWithOnlyPinnedVideoEnds() {
        sdk.remoteUserEnter(1001, 6, 0, "Alice", 0, "");
        sdk.remoteUserEnter(1002, 6, 0, "Bob 2", 0, "");
        sdk.remoteUserEnter(1003, 6, 0, "Carl", 0, "");
        openPanel();
        View change = activity.findViewById(R.id.user_info_list).findViewById(R.id.iv_change_stage);
        change.performClick();
        idle();
        // one leaves and one goes off stage: the next rotation gives the stage from those left
        sdk.remoteUserLeave(1003);
        sdk.setMemberPermission(4, 1002, 2);
        idle();
        // Remembers how many calls were made, so only this rotation's calls are searched.
        int sent = sdk.getPermissions().size();
        change.performClick();
        // With 1003 gone and 1002 off stage, this rotation has to grant the stage to 1002.
        assertTrue(sdk.getPermissions().subList(sent, sdk.getPermissions().size()).stream()
                .anyMatch(p -> p[0] == 3 && p[1] == 1002 && p[2] == 2));
        idle();

        // Alice on the big stage, Bob off stage in the same group: nobody to rotate, and it ends
        sdk.setMemberPermission(3, 1001, 32);
        sdk.setMemberPermission(3, 1002, 128);
        sdk.setMemberPermission(4, 1002, 2);
        idle();
        int before = sdk.getPermissions().size();
        HandlerThread thread = new HandlerThread("rotate");
        thread.start();
        AtomicBoolean done = new AtomicBoolean();
        // rotateMembers runs on its own HandlerThread and done is set only after it returns, so
        // waitFor sees the call end before the count is compared.
        new Handler(thread.getLooper()).post(() -> {
            MemberStageController.rotateMembers();
            done.set(true);
        });
        waitFor(done::get);
        thread.quit();
        // No new permission calls were made, so nobody was given the stage.
        assertEquals(before, sdk.getPermissions().size());
    }

    /**
     * Takes the first course with this id that has a praise map; counts are keyed by uid as a
     * string, and a missing course, map or entry counts as 0.
     */
    private int praise(String courseId, int uid) {
        for (Map<String, Object> course : backend.server.list("courses")) {
            if (courseId.equals(course.get("courseId")) && course.get("praise") != null) {
                Object count = ((Map<?, ?>) course.get("praise")).get(String.valueOf(uid));
                return count == null ? 0 : ((Number) count).intValue();
            }
        }
        return 0;
    }

    /**
     * Counts live threads whose names start with "Timer-", the names java.util.Timer gives its
     * threads; the tests use this to see the rotation timer start and stop.
     */
    private static int rotationTimers() {
        int timers = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-") && thread.isAlive()) {
                timers++;
            }
        }
        return timers;
    }
}
