/*
 * Plays a teacher's video object on the course-ware board end to end. Entered as teacher1 (uid
 * 2001), the test writes the object's JSON under its key with remoteSetKv, finds the
 * TeacherVideoView that appears, and plays a generated A-law WAV file through it. The player runs
 * on its own thread, so runUntil and doubleTap advance both the looper clock and real time. Each
 * toggle is checked twice: on the view's media status, and on the state written back under the
 * same key, read by sentPlay. Closing is checked by the key being removed, the view leaving the
 * board and the player being released.
 */
package com.jalnelia.aclass.view.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static server.Backend.waitFor;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.entity.protomsg.CwPageStateMsg;
import com.common.entity.protomsg.ProtoMsgCodec;
import com.huomiao.ameeting.R;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.aclass.activity.CourseActivity;
import com.jalnelia.aclass.view.BoardPageView;
import com.jalnelia.aclass.view.CourseWareView;
import com.jalnelia.rtc.youke.WenbaYoukeSdk;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.Backend;

/**
 * A video object the teacher puts on the board plays in its player; the teacher's double tap
 * pauses and plays it (the state goes to the class), and its close button takes it off.
 */
@RunWith(RobolectricTestRunner.class)
public class TeacherVideoTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public Backend backend = new Backend();

    @After
    public void tearDown() {
        CourseSession.quitSession();
    }

    /**
     * Enters course 246810 as uid 2001 and returns the course-ware view only once its current page
     * is a BoardPageView.
     */
    private CourseWareView enterAsTeacher() {
        backend.signIn("teacher1");
        CourseActivity activity = Backend.enterClass("246810", 2001);
        CourseWareView courseWare = activity.findViewById(R.id.classin_courseware);
        waitFor(() -> courseWare.getCurPageView() instanceof BoardPageView);
        return courseWare;
    }

    /** Runs the main looper and moves the clock on, so the player's own thread goes on too. */
    private static void runUntil(BooleanSupplier condition) {
        // Fails after 30 s of real time; each round idles 10 ms of looper time, then sleeps 5 ms
        // so the player thread gets to run.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Thirty seconds of 8 kHz A-law sound as a WAV file. No decoder on the test machine takes it,
     * so the player plays it on its own clock (the test's clock) without a sound card.
     */
    private File wav() throws Exception {
        // 8000 samples a second for 30 s is 240000 one-byte samples.
        int samples = 8000 * 30;
        ByteBuffer b = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        // The 44-byte header: RIFF size 36 + data, then a 16-byte fmt chunk with format tag 6, one
        // channel, 8000 Hz and byte rate 8000 (8000 Hz x 1 byte), block align 1 and 8 bits per
        // sample, then the data chunk. The sample bytes are left at zero.
        b.put("RIFF".getBytes()).putInt(36 + samples).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 6).putShort((short) 1).putInt(8000).putInt(8000)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(samples);
        // Written to the cache dir as frogs.wav; its file URI becomes the object's url.
        File file = new File(app.getCacheDir(), "frogs.wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file;
    }

    /** Two quick taps above the seek bar, a second after any earlier toggle. */
    private static void doubleTap(View view) throws InterruptedException {
        // 1100 ms on both the looper clock and the real clock clears the one-second gap after an
        // earlier toggle.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        Thread.sleep(1100);
        // Two ACTION_UP events at the same uptime, at mid-width and a quarter of the height, above
        // the seek bar.
        for (int i = 0; i < 2; i++) {
            long now = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 4f, 0));
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search that returns the first TeacherVideoView, or null when none is on the
     * board.
     */
    private static TeacherVideoView find(View view) {
        if (view instanceof TeacherVideoView) {
            return (TeacherVideoView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TeacherVideoView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Reads back the JSON stored under the key, decodes it as a CwPageStateMsg and returns its
     * detailBoard.play flag, the state the class receives.
     */
    private static boolean sentPlay(int key) throws Exception {
        CwPageStateMsg stored = ProtoMsgCodec.decodeFrom(new String(WenbaYoukeSdk.getInstance().getKv(key)))
                .toSubType(CwPageStateMsg.class);
        return stored.detailBoard.play;
    }

    @Test
    public void aVideoObjectPlaysPausesAndCloses() throws Exception {
        CourseWareView courseWare = enterAsTeacher();
        // << binds tighter than |, so this is (100 << 24) | 20001 = 1677741601, with the object id
        // 20001 in the low bits, the same id the payload carries.
        int key = 100 << 24 | 20001;
        // the video object on the main board, playing
        WenbaYoukeSdk.getInstance().remoteSetKv(key, ("{\"ver\":1,\"type\":5,\"data\":{\"cw_cmd_type\":1,\"cw_id\":1,\"detail\":"
                + "{\"creator_id\":2001,\"object_id\":20001,\"object_type\":6,\"z\":2,\"page\":0,\"pos_x\":500,\"pos_y\":500,"
                + "\"width\":6000,\"height\":6000,\"name\":\"Frogs\",\"url\":\"" + wav().toURI() + "\",\"pos\":0,\"play\":true}}}")
                .getBytes());
        // The view appears asynchronously after the key is set.
        waitFor(() -> find(courseWare) != null);
        TeacherVideoView video = find(courseWare);
        assertEquals("Frogs", ((TextView) video.findViewById(R.id.videoo_title)).getText().toString());
        // runUntil moves both clocks until the player reports playback.
        runUntil(() -> video.getMediaStatus().isPlaying());

        // the teacher's double tap pauses it, for the class as well; a later one plays it again
        doubleTap(video);
        // Only doubleTap's own idling runs, so the pause shows on the view and in the stored state
        // at once.
        assertFalse(video.getMediaStatus().isPlaying());
        assertFalse(sentPlay(key));
        doubleTap(video);
        assertTrue(video.getMediaStatus().isPlaying());
        assertTrue(sentPlay(key));

        // closing takes it off the board for everyone
        video.findViewById(R.id.btn_close).performClick();
        // The close click removes the key synchronously; the view leaves the board later, and
        // after that its player is null.
        assertNull(WenbaYoukeSdk.getInstance().getKv(key));
        waitFor(() -> find(courseWare) == null);
        assertNull(video.getPlayer());
    }
}
