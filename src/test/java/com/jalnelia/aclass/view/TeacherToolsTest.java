/*
 * Checks the classroom tools layer for student1 (uid 1001) with the teacher (uid 2001) present.
 * Each test sends the teacher's control messages through sdk.remoteCtrl, or key-value updates
 * through sdk.remoteSetKv, and idles the main looper. It then reads what assist_tools_container or
 * the praise and rank views show. setUp enters, lets the teacher arrive and idles, in that order,
 * before the container is looked up. shown() flattens every TextView text in the tools layer, and
 * later() advances the looper clock for tools that roll or count down.
 */
package com.jalnelia.aclass.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.common.entity.protomsg.KvPraiseMsg;
import com.common.entity.protomsg.ProtoMsgCodec;
import com.google.gson.JsonObject;
import com.huomiao.ameeting.R;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.aclass.activity.CourseActivity;
import com.jalnelia.aclass.view.tools.RandomPickerView;
import com.jalnelia.rtc.youke.WenbaYoukeSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.Backend;

/**
 * A student in class: each tool the teacher opens through the engine shows over the classroom.
 */
@RunWith(RobolectricTestRunner.class)
public class TeacherToolsTest {

    @Rule
    public Backend backend = new Backend();

    private CourseActivity activity;
    private WenbaYoukeSdk sdk;
    private ViewGroup tools;

    @Before
    public void setUp() throws Exception {
        backend.signIn("student1");
        // enterClass returns the CourseActivity for course 246810, joined as uid 1001.
        activity = Backend.enterClass("246810", 1001);
        sdk = WenbaYoukeSdk.getInstance();
        sdk.remoteUserEnter(2001, 9, 0, "Wang", 0, "");
        ShadowLooper.idleMainLooper();
        tools = activity.findViewById(R.id.assist_tools_container);
    }

    @After
    public void tearDown() {
        CourseSession.quitSession();
    }

    /** The teacher's ctrl message of the type to everyone, as the engine delivers it. */
    private void teacher(int type, String data) {
        // Wraps data in {"ver":1,"type":T,"data":D}; data is pasted in raw, so it must already be
        // valid JSON. Idling afterwards makes the handler's UI changes visible to the next
        // assertion.
        sdk.remoteCtrl(2001, 0, ("{\"ver\":1,\"type\":" + type + ",\"data\":" + data + "}").getBytes());
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first, parent before children. Button extends TextView, so button labels are collected
     * too, and every ViewGroup is walked whatever its visibility.
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Every text shown in the tools layer. */
    private List<String> shown() {
        List<String> out = new ArrayList<>();
        texts(tools, out);
        return out;
    }

    /**
     * Moves the main looper clock forward by ms and runs what came due, for dice rolls, countdowns
     * and the picker.
     */
    private static void later(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void answerCardDiceResponderAndCountdownOpen() {
        teacher(12, "{}");
        assertTrue(shown().contains("Answer card"));
        // Type 20 closes a tool and its data's type picks which one: 1 closes the answer card
        // here, 5 the countdown and 7 the picker below.
        teacher(20, "{\"type\":1}");
        assertFalse(shown().contains("Answer card"));

        // After 1000 ms of looper time the dice shows the teacher's number, 4.
        teacher(21, "{\"number\":4}");
        later(1000);
        assertTrue(shown().contains("4"));

        // the student presses first: the press goes to the teacher, who names who was first
        teacher(22, "{\"student\":0}");
        // Takes the last direct child of the tools layer whose first child is a Button, which is
        // the responder's press button.
        Button press = null;
        for (int i = 0; i < tools.getChildCount(); i++) {
            View child = tools.getChildAt(i);
            if (child instanceof ViewGroup && ((ViewGroup) child).getChildAt(0) instanceof Button) {
                press = (Button) ((ViewGroup) child).getChildAt(0);
            }
        }
        press.performClick();
        // The press goes out as a message to uid 2001 carrying type 23 and the student's uid 1001;
        // the latest sent message is the one checked.
        WenbaYoukeSdk.Message sent = sdk.getSentMessages().get(sdk.getSentMessages().size() - 1);
        assertEquals(2001, sent.toUid);
        assertTrue(sent.text().contains("\"type\":23") && sent.text().contains("\"uid\":1001"));
        // The teacher's type 23 reply names uid 1001, shown by name as "Alice answers".
        teacher(23, "{\"student\":0,\"uid\":1001}");
        assertTrue(shown().contains("Alice answers"));

        // 90 s is 01:30 and one tick later 01:29; the regex 01:[23]\d accepts either, so the check
        // does not depend on whether the first tick has fired.
        teacher(24, "{\"time\":90}");
        later(1000);
        assertTrue(shown().toString(), shown().stream().anyMatch(t -> t.matches("01:[23]\\d")));
        teacher(20, "{\"type\":5}");
        // After type 20 with type 5, no mm:ss text is left.
        assertFalse(shown().stream().anyMatch(t -> t.matches("\\d\\d:\\d\\d")));
    }

    @Test
    public void randomPickerRollsToThePickedName() {
        teacher(25, "{\"picker_user_id\":1002,\"picker_nick_name\":\"Bob\","
                + "\"nick_name_list\":[\"Alice\",\"Bob\",\"Carol\"]}");
        RandomPickerView picker = null;
        for (int i = 0; i < tools.getChildCount(); i++) {
            if (tools.getChildAt(i) instanceof RandomPickerView) {
                picker = (RandomPickerView) tools.getChildAt(i);
            }
        }
        // Mid-roll after 1 s, one of the three names is on screen and the progress bar shows.
        later(1000);
        assertTrue(shown().contains("Alice") || shown().contains("Bob") || shown().contains("Carol"));
        assertEquals(View.VISIBLE, picker.binding.progressBar.getVisibility());
        // Another 5 s ends the roll on the picked name, Bob, sent as uid 1002.
        later(5000);
        // the picked name stays, pulsing, and the progress bar goes
        assertTrue(shown().contains("Bob"));
        assertEquals(View.GONE, picker.binding.progressBar.getVisibility());
        // getAnimation is non-null while the pulse runs on pickerName.
        assertNotNull(picker.binding.pickerName.getAnimation());
        teacher(20, "{\"type\":7}");
        assertFalse(shown().contains("Bob"));
    }

    @Test
    public void praiseCountsAndTheRankShowsIt() {
        // One praise entry for uid 1001, encoded into json by ProtoMsgCodec and delivered under
        // the praise key.
        ArrayList<KvPraiseMsg.Data> data = new ArrayList<>();
        data.add(new KvPraiseMsg.Data(1001, 1, 1));
        JsonObject json = new JsonObject();
        ProtoMsgCodec.encodeToPraise(14, json, 0, data);
        sdk.remoteSetKv(184549376, json.toString().getBytes());
        ShadowLooper.idleMainLooper();
        // The self member's praise count becomes 1 and the praise layer shows.
        assertEquals(1, CourseSession.getSelfMember().getPraiseCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.classin_praise_layout).getVisibility());

        // the teacher opens the ranking
        sdk.remoteSetKv(117440512, "{}".getBytes());
        // A second key opens the rank; 100 ms of looper time lets it appear.
        later(100);
        RankView rank = activity.findViewById(R.id.classin_rank);
        assertEquals(View.VISIBLE, rank.getVisibility());
        RecyclerView list = rank.findViewById(R.id.rank_list);
        assertEquals(1, list.getAdapter().getItemCount());
        List<String> rows = new ArrayList<>();
        // The single rank row holds the name Alice and the count 1.
        texts(list, rows);
        assertTrue(rows.contains("Alice") && rows.contains("1"));
    }
}
