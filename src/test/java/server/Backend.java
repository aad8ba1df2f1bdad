/*
 * Starts a server for each test on a port the system picks and points the app at it through a
 * system property. It also clears the SDK rooms and the event reporter's static instance, so
 * nothing carries over between tests. Static helpers follow the app's own paths: connect gets a
 * course by invite code through the view model, route sends it through ARouter, and enterClass
 * chains both and waits until the course screen is ready. Every wait goes through waitFor.
 */
package server;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import androidx.lifecycle.LiveData;

import com.alibaba.android.arouter.launcher.ARouter;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.aclass.activity.CourseActivity;
import com.jalnelia.aclass.view_model.CourseViewModel;
import com.jalnelia.rtc.youke.WenbaYoukeSdk;
import com.velnovio.data_module.ResultBuilder;
import com.velnovio.data_module.enitiy.ApiSuccessResponse;
import com.velnovio.data_module.enitiy.ConnectCourse;
import com.velnovio.data_module.enitiy.UserInfo;
import com.velnovio.data_module.global.UserLiveData;
import com.velnovio.data_module.utils.EventTool;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test rule: the backend stand-in on a free loopback port for one test, the app pointed at it,
 * and a seeded user signed in on request. Waits run on real time (Robolectric's clock is paused).
 */
public class Backend extends ExternalResource {

    public StandInServer server;

    @Override
    protected void before() throws Throwable {
        // Port 0 lets the system choose a free port; url() then gives the real address.
        server = StandInServer.start(0);
        WenbaYoukeSdk.clearRooms();
        // Set here, before the test body builds any screen, so that code reading this property
        // finds the current server.
        System.setProperty("ameeting.server", server.url());
        // the event reporter keeps the backend address it first saw, and static state survives
        // from one test to the next under Robolectric
        Field reporter = EventTool.class.getDeclaredField("sInstance");
        reporter.setAccessible(true);
        // A null static field drops the reporter that an earlier test left behind.
        reporter.set(null, null);
    }

    @Override
    protected void after() {
        System.clearProperty("ameeting.server");
        server.stop();
    }

    /** Signs the seeded account in as a login would leave it: its user info with a valid token. */
    public UserInfo signIn(String account) {
        Map<String, Object> user = server.findUser(account);
        UserInfo info = new UserInfo();
        info.setUid(StandInServer.uid(user));
        info.setNickName((String) user.get("nickName"));
        info.setAccountName((String) user.get("accountName"));
        info.setPhone((String) user.get("phone"));
        // The token comes from the server itself, so it matches the ones the server issues at
        // login.
        info.setToken(server.issueToken(user));
        // Sets the LiveData directly, so no login screen runs; setValue has to be called on the
        // main thread, which is where the test runs.
        UserLiveData.Companion.getInstance().setValue(info);
        return info;
    }

    public static void waitFor(BooleanSupplier condition) {
        waitFor(30, condition);
    }

    /** Runs the main looper until the condition holds, failing after the given real seconds. */
    public static void waitFor(long seconds, BooleanSupplier condition) {
        // With the default of 30, the deadline is 30000 ms from now; a condition that already
        // holds returns at once, without idling.
        long end = System.currentTimeMillis() + seconds * 1000;
        while (!condition.getAsBoolean()) {
            // The deadline is checked before each idle, so a condition that never holds fails with
            // "timed out" instead of hanging.
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                // The short sleep gives worker threads, such as the server's or ARouter's, time to
                // make progress between idles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps looping; the deadline still ends the wait.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The course the backend hands out for the invite code, through the join screen's view model. */
    @SuppressWarnings("unchecked")
    public static ConnectCourse connect(String inviteCode) {
        CourseViewModel viewModel = new CourseViewModel();
        viewModel.connectByInviteCode(inviteCode, RuntimeEnvironment.getApplication());
        LiveData<ResultBuilder<ConnectCourse>> result = viewModel.getInviteResult();
        waitFor(() -> result.getValue() != null);
        // Casts to a success response, so an error response throws ClassCastException here.
        return ((ApiSuccessResponse<ConnectCourse>) result.getValue().getResponse()).getData();
    }

    /** Routes to the course screen as the join screens do, storage granted; the intent it starts. */
    public static Intent route(ConnectCourse course, int uid) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ARouter.getInstance().build("/pxx/activity/CourseActivity")
                .withSerializable("courseInfo", course)
                .withInt("my_uid", uid)
                .navigation(app);
        return nextStarted();
    }

    /**
     * The next screen the app starts, once it is started: ARouter runs its interceptors on a
     * worker thread, so a routed start comes later.
     */
    public static Intent nextStarted() {
        Application app = RuntimeEnvironment.getApplication();
        // Peeks first and takes the intent only once it exists; getNextStartedActivity removes it,
        // so repeated calls return the started screens in order.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Opens the course screen of the invite code as the member uid, once the session is in the
     * room and the server's roster (names, praise counts) has replaced its members.
     */
    public static CourseActivity enterClass(String inviteCode, int uid) {
        Intent intent = route(connect(inviteCode), uid);
        CourseActivity activity = Robolectric.buildActivity(CourseActivity.class, intent).setup().get();
        waitFor(() -> CourseSession.getSessionState() == 3);
        // Each of the four waits (connect, route, session state, roster) has its own 30-second
        // limit.
        waitFor(() -> activity.getCourseViewModel().getMemberListResult().getValue() != null);
        return activity;
    }
}
