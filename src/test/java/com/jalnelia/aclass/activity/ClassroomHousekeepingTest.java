/*
 * Checks what the classroom does around the lesson while student1 is in course 5001. That covers
 * the music volume, status messages 105 over the link and events recorded by the server. It also
 * covers the roster, the echo report, the network readout, away and back messages to the teacher,
 * a single room entry after storage is granted late, and a rebuilt activity. courseIntent signs in
 * and turns invite code 246810 into the route intent for uid 1001. enter builds CourseActivity
 * from that intent and waits for state 3. last105 and event read back what went out over the link
 * and what the server recorded.
 */
package com.jalnelia.aclass.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.Backend.waitFor;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;

import com.huomiao.ameeting.R;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.rtc.youke.WenbaYoukeSdk;
import com.jalnelia.rtc.youke.YoukeSdkListener;
import com.reliable.ReliableApi;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.Backend;

/**
 * The classroom's upkeep while student1 is in course 5001.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassroomHousekeepingTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public Backend backend = new Backend();

    @After
    public void tearDown() {
        CourseSession.quitSession();
    }

    private Intent courseIntent() {
        backend.signIn("student1");
        // The route intent as the invite code's connect result would produce it for uid 1001.
        return Backend.route(Backend.connect("246810"), 1001);
    }

    private ActivityController<CourseActivity> enter() {
        ActivityController<CourseActivity> c = Robolectric.buildActivity(CourseActivity.class, courseIntent()).setup();
        waitFor(() -> CourseSession.getSessionState() == 3);
        return c;
    }

    /**
     * Walks every sent message and keeps the body of the last one with id 105; returns null if
     * there is none.
     */
    private static String last105() {
        String body = null;
        for (ReliableApi.Sent sent : ReliableApi.getSentMessages()) {
            body = sent.msgId == 105 ? sent.body : body;
        }
        return body;
    }

    /**
     * Matches on each event's toString, for example "eventType=10060," and "content=0,". The
     * trailing comma keeps 1006 from matching 10060. A null content accepts any content.
     */
    private boolean event(int type, String content) {
        synchronized (backend.server.events()) {
            for (Object e : backend.server.events()) {
                String s = e.toString();
                if (s.contains("eventType=" + type + ",") && (content == null || s.contains("content=" + content + ","))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void enteringRaisesTheVolumeReportsOnlineAndLowBatteryAndLeavingRestores() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Starts from volume 2: entering raises it to 7, and leaving brings it back to 2.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        ActivityController<CourseActivity> controller = enter();

        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // After entering, the last status sent is 3, and the server records event 10060 with
        // content 0.
        assertEquals("{\"status\":3}", last105());
        waitFor(() -> event(10060, "0"));

        WenbaYoukeSdk.getInstance().getListener().onRoomLocked();
        // onRoomLocked leads to server event 10058 with content 8.
        waitFor(() -> event(10058, "8"));

        // a course screen opened without course info closes and leaves the volume alone
        Robolectric.buildActivity(CourseActivity.class).setup().destroy();
        // The second course screen, opened without course info, has not changed the volume.
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The session is quit before the activity is torn down; then both the volume and the
        // status, now 2, are back.
        CourseSession.quitSession();
        controller.pause().stop().destroy();
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("{\"status\":2}", last105());
    }

    @Test
    public void theServerRosterTheEchoReportAndTheNetworkReadout() {
        CourseActivity activity = enter().get();
        CourseSession session = CourseSession.getInstance();
        // the server's members join the roster, offline
        waitFor(() -> session.getMembersMap().containsKey(1002));
        // Bob, uid 1002, comes from the server's roster as "Bob 2" and is marked offline.
        assertEquals("Bob 2", session.getMembersMap().get(1002).getNickName());
        assertFalse(session.getMembersMap().get(1002).isOnline());

        // the teacher ends this student's echo test
        WenbaYoukeSdk.getInstance().remoteCtrl(2001, 1001, "{\"ver\":1,\"type\":8,\"data\":{\"uid\":1001}}".getBytes());
        // Runs the remote control on the main looper, so its toast is shown before the check.
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.echo_wipe), ShadowToast.getTextOfLatestToast());
        waitFor(() -> !backend.server.list("echo_reports").isEmpty());
        // The report names teacher 2001, the sender of the control message.
        assertEquals(2001, ((Number) backend.server.list("echo_reports").get(0).get("teacherid")).intValue());
        // Waits for the report's result, then idles so the observers of that value have run.
        waitFor(() -> activity.getCourseViewModel().getEchoReportResult().getValue() != null);
        ShadowLooper.idleMainLooper();

        // Worked example: rtt 120 and loss 3 in the JSON become the pair [120, 3].
        WenbaYoukeSdk.getInstance().getListener().onNetworkStats("{\"rtt\":120,\"loss\":3}");
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new Integer[]{120, 3}, session.getNetworkStats().getValue());
    }

    @Test
    public void goingAwayAndComingBackReachTheTeacher() {
        ActivityController<CourseActivity> controller = enter();
        WenbaYoukeSdk sdk = WenbaYoukeSdk.getInstance();
        // put on stage by the teacher
        sdk.getListener().onUserStateChanged(1001, 1);

        // Stopping sends the teacher, 2001, a type 43 message with state 1 for this student, and
        // the server records event 10059.
        controller.pause().stop();
        List<WenbaYoukeSdk.Message> sent = sdk.getSentMessages();
        assertEquals(2001, sent.get(sent.size() - 1).toUid);
        assertTrue(sent.get(sent.size() - 1).text().contains("\"type\":43,\"data\":{\"uid\":1001,\"state\":1}"));
        waitFor(() -> event(10059, null));

        controller.restart().start().resume();
        sent = sdk.getSentMessages();
        // Resuming sends the same type 43 message with state 0.
        assertTrue(sent.get(sent.size() - 1).text().contains("\"type\":43,\"data\":{\"uid\":1001,\"state\":0}"));
    }

    @Test
    public void grantingStorageInTheSettingsEntersTheRoomOnce() {
        Intent intent = courseIntent();
        // Denied before setup, so entering halts at the permission step.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<CourseActivity> controller = Robolectric.buildActivity(CourseActivity.class, intent).setup();
        // Answers request 1015 as denied, which opens the settings dialog; its confirm is then
        // tapped while the session stays in state 1.
        controller.get().onRequestPermissionsResult(1015, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        assertEquals(1, CourseSession.getSessionState());

        // counts the engine's answers to entering
        YoukeSdkListener session = WenbaYoukeSdk.getInstance().getListener();
        // A one-element array, so the anonymous listener can count.
        int[] enters = {0};
        // Wraps the session's own listener and forwards each call, so entering still completes
        // while being counted.
        WenbaYoukeSdk.getInstance().setListener(new YoukeSdkListener() {
            @Override
            public void onEnterRoomResult(int result, int role, int state, int flags, int group) {
                enters[0]++;
                session.onEnterRoomResult(result, role, state, flags, group);
            }
        });
        // Leaving and coming back with the permission granted, as after a visit to the settings
        // screen.
        controller.pause().stop();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller.restart().start().resume();
        waitFor(() -> CourseSession.getSessionState() == 3);
        // Waits one more second after state 3, so a second, late answer to entering would be
        // counted too.
        long later = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > later);
        assertEquals(1, enters[0]);
    }

    @Test
    public void aRebuiltClassroomEndsTheSessionAndStartsAgain() {
        Intent intent = courseIntent();
        CourseActivity first = Robolectric.buildActivity(CourseActivity.class, intent).setup().get();
        waitFor(() -> CourseSession.getSessionState() == 3);
        // Cleared so that only starts caused by the rebuild are seen below.
        shadowOf(app).clearNextStartedActivities();

        // setup with a Bundle gives the new activity a saved state, as when the system rebuilds
        // it. Both activities then finish, the session is gone and StartupActivity is started.
        CourseActivity rebuilt = Robolectric.buildActivity(CourseActivity.class, intent).setup(new Bundle()).get();
        assertNull(CourseSession.getInstance());
        assertTrue(first.isFinishing());
        assertTrue(rebuilt.isFinishing());
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(StartupActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
