/*
 * Runs debug menu entries by label on two screens. On the main screen it checks the
 * SystemInfoTrace log lines and the course log files the entries write. On the course screen it
 * toggles the pen test switch, replays strokes from a file written to external storage, and logs
 * out. The replay check counts the SDK's sent messages beforehand and then decodes only the pen
 * messages added after that count, and it polls the shown board until the stroke is drawn locally.
 * tearDown quits any course session so it does not carry into other tests.
 */
package com.jalnelia.aclass.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.Backend.waitFor;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.board.aclass.pen.PenEventCodec;
import com.board.aclass.pen.WhiteBoardView;
import com.board.aclass.pen.WritingPenEvent;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.aclass.activity.CourseActivity;
import com.jalnelia.aclass.activity.MainActivity;
import com.jalnelia.aclass.utils.FileDirs;
import com.jalnelia.rtc.youke.WenbaYoukeSdk;
import com.lei.core.DebugMenu;
import com.velnovio.login.activity.SmsLoginActivity;
import com.velnovio.proxy.AppServices;
import com.velnovio.proxy.PenDebugSwitches;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.Backend;

/**
 * The debug entries not run elsewhere: the main screen's process dumps and course test logs, and
 * on the course screen the pen test toggle, the stroke replay from its file and logout.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugDumpsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public Backend backend = new Backend();

    @After
    public void tearDown() {
        CourseSession.quitSession();
    }

    private static boolean logged(String prefix) {
        // Searches every log recorded under this tag for a line starting with the prefix, so each
        // dump entry is checked by its own line.
        return ShadowLog.getLogsForTag("SystemInfoTrace").stream().anyMatch(l -> l.msg.startsWith(prefix));
    }

    @Test
    public void mainScreenDumpsAndCourseLogs() throws Exception {
        backend.signIn("student1");
        // Reports external storage as mounted before the screen is built, so code that checks the
        // storage state finds it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(DebugMenu.run(main, "fdInfo"));
        assertTrue(logged("FdInfo: "));
        assertTrue(DebugMenu.run(main, "threadInfo"));
        assertTrue(logged("ThreadInfo: count "));
        assertTrue(DebugMenu.run(main, "HeapInfo"));
        assertTrue(logged("HeapInfo: "));

        assertTrue(DebugMenu.run(main, "create log"));
        File log = new File(FileDirs.getCourseLogDir(), "course_2021102922000100002415_1.txt");
        // The log is written asynchronously, so the test waits for its full expected length before
        // reading, which avoids reading a half-written file.
        waitFor(() -> log.length() == 72);
        assertTrue(new String(Files.readAllBytes(log.toPath())).startsWith("testtest"));
        // The same entry also leaves a second course log, checked here only for existence.
        assertTrue(new File(FileDirs.getCourseLogDir(), "course_2021110122000100002415_1.txt").exists());
    }

    @Test
    public void courseScreenPenTestStrokeReplayAndLogout() throws Exception {
        // the teacher's sync creates the main board the replayed strokes are written on
        backend.signIn("teacher1");
        CourseActivity activity = Backend.enterClass("246810", 2001);
        // Waits until the course ware has a current page, because the replayed strokes are drawn
        // onto that page's board.
        waitFor(() -> CourseSession.getInstance().getCourseWare().getCurPageView() != null);

        PenDebugSwitches switches = AppServices.getService(PenDebugSwitches.class);
        boolean drawLineBounds = switches.isDrawLineBounds();
        assertTrue(DebugMenu.run(activity, "笔锋测试"));
        assertEquals(!drawLineBounds, switches.isDrawLineBounds());
        assertEquals("bifeng 测试 " + !drawLineBounds, ShadowToast.getTextOfLatestToast());
        // The switch is shared service state, so it is set back to keep later tests from starting
        // with it flipped.
        switches.setDrawLineBounds(drawLineBounds);

        // one stroke of three segments recorded on board 12, page 0, and a line that is not JSON
        String segment = "{\"boardId\":12,\"uniqueId\":9,\"penType\":4,\"page\":0,\"x1\":%d,\"y1\":1000,\"x2\":%d,\"y2\":2000}\n";
        // The first line, "stroke test", is the one that is not JSON. The three segments chain in
        // x: 1000 to 2000, 2000 to 3000 and 3000 to 4000.
        String file = "stroke test\n" + String.format(segment, 1000, 2000) + String.format(segment, 2000, 3000)
                + String.format(segment, 3000, 4000);
        Files.write(new File(Environment.getExternalStorageDirectory(), "bifeng_test1.txt").toPath(), file.getBytes());
        WenbaYoukeSdk sdk = WenbaYoukeSdk.getInstance();
        // Counting the sent messages first lets the test look only at what the replay sends.
        int before = sdk.getSentMessages().size();
        assertTrue(DebugMenu.run(activity, "板书笔记测试"));
        waitFor(() -> sdk.getSentMessages().size() >= before + 3);
        List<WritingPenEvent> pens = pens(sdk, before);
        assertEquals(3, pens.size());
        for (int i = 0; i < 3; i++) {
            // The replay numbers the segments with actions 1, 2 and 3 in file order and sends them
            // on page 5 rather than the file's page 0. It keeps uniqueId 9 and each start x of
            // 1000, 2000 and 3000.
            assertEquals(i + 1, pens.get(i).action);
            assertEquals(5, pens.get(i).page);
            assertEquals(9, pens.get(i).uniqueId);
            assertEquals(1000 * (i + 1), pens.get(i).x1);
        }
        // the own strokes are drawn on the shown board as well
        WhiteBoardView board = CourseSession.getInstance().getCourseWare().getCurPageView().boardView;
        // The key puts uniqueId 9 in the upper 32 bits and 2001, the number passed to enterClass,
        // in the lower ones. 9 << 32 is 38654705664, and OR with 2001 gives 38654707665.
        waitFor(() -> board.getPageGraphMap().containsKey(9L << 32 | 2001));

        assertTrue(DebugMenu.run(activity, "logout"));
        assertNull(CourseSession.getInstance());
        // Each poll advances the main looper by 100 ms so delayed work can run, then takes the
        // next started intent. Intents for other screens are used up and skipped until the login
        // screen appears.
        waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && next.getComponent() != null
                    && SmsLoginActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertTrue(activity.isFinishing());
    }

    /**
     * The pen data sent since index from; the replay thread has added them all.
     */
    private static List<WritingPenEvent> pens(WenbaYoukeSdk sdk, int from) throws Exception {
        List<WritingPenEvent> pens = new ArrayList<>();
        // The sublist is copied before the loop so that later additions to the SDK's list do not
        // disturb the iteration. Only messages of kind "pen" are decoded, so other messages sent
        // in the meantime are ignored.
        for (WenbaYoukeSdk.Message m : new ArrayList<>(sdk.getSentMessages().subList(from, sdk.getSentMessages().size()))) {
            if (m.kind.equals("pen")) {
                pens.add((WritingPenEvent) PenEventCodec.decode(ByteBuffer.wrap(m.data)));
            }
        }
        return pens;
    }
}
