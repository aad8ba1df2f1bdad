package com.jalnelia.aclass.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.jalnelia.aclass.activity.LoadPlaybackActivity;
import com.jalnelia.aclass.activity.MainActivity;
import com.jalnelia.aclass.utils.FileDirs;
import com.lei.core.DebugMenu;
import com.velnovio.data_module.enitiy.UserInfo;
import com.velnovio.data_module.global.UserLiveData;
import com.velnovio.login.activity.SmsLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/**
 * The main screen's debug menu as the debug-menu library finds it (@DebugTarget): the harmless
 * entries run; the crash and heap tests are only listed.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityDebugTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("ameeting.server", server.url());
        Map<String, Object> user = server.findUser("student1");
        UserInfo info = new UserInfo();
        info.setUid(StandInServer.uid(user));
        info.setToken(server.issueToken(user));
        UserLiveData.Companion.getInstance().setValue(info);
    }

    @After
    public void tearDown() {
        System.clearProperty("ameeting.server");
        server.stop();
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void debugEntriesRunOnTheMainScreen() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(DebugMenu.actions(main).keySet().containsAll(Arrays.asList(
                "create_thread crash", "heap oom crash", "fdInfo", "threadInfo", "HeapInfo")));

        assertTrue(DebugMenu.run(main, "create normal log"));
        File dated = new File(FileDirs.getLogDir(), "log_2021-10-20_1.txt");
        waitFor(() -> dated.length() > 0);
        assertEquals("testetetstetstetaststsetsetsetsetest", new String(Files.readAllBytes(dated.toPath())));

        assertTrue(DebugMenu.run(main, "create crash log"));
        waitFor(() -> {
            String[] crashes = new File(FileDirs.getCrashLogDir()).list();
            return crashes != null && crashes.length == 2;
        });

        DebugMenu.run(main, "crash pdf");
        Intent playback = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LoadPlaybackActivity.class.getName(), playback.getComponent().getClassName());
        assertEquals("2021110522000100002415", playback.getStringExtra("courseId"));

        shadowOf(main.getApplication()).clearNextStartedActivities();
        DebugMenu.run(main, "logout");
        Intent[] login = new Intent[1];
        waitFor(() -> (login[0] = shadowOf(main.getApplication()).getNextStartedActivity()) != null);
        assertEquals(SmsLoginActivity.class.getName(), login[0].getComponent().getClassName());
    }
}
