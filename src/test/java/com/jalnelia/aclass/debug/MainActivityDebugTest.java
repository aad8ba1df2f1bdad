/*
 * Builds the main screen for a signed-in student with external storage reported as mounted. It
 * checks that the crash and dump entries are listed and runs the other entries by label.
 * File-writing entries are checked by polling the directories FileDirs names, since the files are
 * not complete when the click returns. The last two entries are checked through the intents they
 * start: a playback screen started for a result, and the login screen after logout.
 */
package com.jalnelia.aclass.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.Backend.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.jalnelia.aclass.activity.LoadPlaybackActivity;
import com.jalnelia.aclass.activity.MainActivity;
import com.jalnelia.aclass.utils.FileDirs;
import com.lei.core.DebugMenu;
import com.velnovio.login.activity.SmsLoginActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import server.Backend;

/**
 * The main screen's debug menu as the debug-menu library finds it (@DebugTarget): the harmless
 * entries run; the crash and heap tests are only listed.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityDebugTest {
    @Rule
    public Backend backend = new Backend();

    @Before
    public void setUp() throws Exception {
        backend.signIn("student1");
    }

    @Test
    public void debugEntriesRunOnTheMainScreen() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Checking only the keys of the action map runs none of these actions.
        assertTrue(DebugMenu.actions(main).keySet().containsAll(Arrays.asList(
                "create_thread crash", "heap oom crash", "fdInfo", "threadInfo", "HeapInfo")));

        assertTrue(DebugMenu.run(main, "create normal log"));
        File dated = new File(FileDirs.getLogDir(), "log_2021-10-20_1.txt");
        waitFor(() -> dated.length() > 0);
        // The whole file must equal the text, so anything else written into it would fail the
        // check.
        assertEquals("testetetstetstetaststsetsetsetsetest", new String(Files.readAllBytes(dated.toPath())));

        assertTrue(DebugMenu.run(main, "create crash log"));
        waitFor(() -> {
            String[] crashes = new File(FileDirs.getCrashLogDir()).list();
            // Exactly two files must appear, so the wait keeps polling while there are fewer. list
            // returns null while the directory does not exist.
            return crashes != null && crashes.length == 2;
        });

        DebugMenu.run(main, "crash pdf");
        // The playback screen is started for a result from the activity, so it is read from the
        // activity's shadow rather than the application's.
        Intent playback = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LoadPlaybackActivity.class.getName(), playback.getComponent().getClassName());
        assertEquals("2021110522000100002415", playback.getStringExtra("courseId"));

        // Starts that earlier entries left on the application are cleared, so the next intent read
        // is the one from logout.
        shadowOf(main.getApplication()).clearNextStartedActivities();
        DebugMenu.run(main, "logout");
        assertEquals(SmsLoginActivity.class.getName(), Backend.nextStarted().getComponent().getClassName());
    }
}
