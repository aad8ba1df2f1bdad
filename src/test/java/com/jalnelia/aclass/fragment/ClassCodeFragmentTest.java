package com.jalnelia.aclass.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.huomiao.ameeting.R;
import com.jalnelia.aclass.activity.LoadPlaybackActivity;
import com.velnovio.data_module.enitiy.UserInfo;
import com.velnovio.data_module.global.UserLiveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import server.StandInServer;

/**
 * The class code field shows the code in groups of four and enables confirm at 22 characters; the
 * cursor stays where the user typed when the spaces are put back in place.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassCodeFragmentTest {

    @Test
    public void codeIsGroupedAndTheCursorFollowsTheEdit() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ClassCodeFragment fragment = (ClassCodeFragment) ClassCodeFragment.newInstance(null);
        fragment.show(activity.getSupportFragmentManager());
        ShadowLooper.idleMainLooper();
        EditText input = fragment.getView().findViewById(R.id.et_input);

        input.setText("ABCDEFGHIJKLMNOPQRSTUV");
        assertEquals("ABCD EFGH IJKL MNOP QRST UV", input.getText().toString());
        assertTrue(fragment.getView().findViewById(R.id.confirm).isEnabled());

        // a space typed after "A" is taken out again; the cursor stays after "A"
        input.setSelection(1);
        input.getText().insert(1, " ");
        assertEquals("ABCD EFGH IJKL MNOP QRST UV", input.getText().toString());
        assertEquals(1, input.getSelectionStart());

        input.getText().delete(0, 1);
        assertFalse(fragment.getView().findViewById(R.id.confirm).isEnabled());
    }

    @Test
    public void unknownCodeShowsTheMessageAndASeededOneOpensTheReplay() throws Exception {
        StandInServer server = StandInServer.start(0);
        System.setProperty("ameeting.server", server.url());
        try {
            UserInfo user = new UserInfo();
            user.setUid(1001);
            user.setToken(server.issueToken(server.findUser("student1")));
            UserLiveData.Companion.getInstance().setValue(user);
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            ClassCodeFragment fragment = (ClassCodeFragment) ClassCodeFragment.newInstance(null);
            fragment.show(activity.getSupportFragmentManager());
            ShadowLooper.idleMainLooper();
            EditText input = fragment.getView().findViewById(R.id.et_input);
            TextView tips = fragment.getView().findViewById(R.id.tips);

            input.setText("ZZZZZZZZZZZZZZZZZZZZZZ");
            fragment.getView().findViewById(R.id.confirm).performClick();
            long end = System.currentTimeMillis() + 10_000;
            while (!"Class code does not exist".contentEquals(tips.getText())) {
                assertTrue("timed out: " + tips.getText(), System.currentTimeMillis() < end);
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }

            input.setText("READINGPOEMSREPLAY0002");
            fragment.getView().findViewById(R.id.confirm).performClick();
            ShadowActivity.IntentForResult started;
            end = System.currentTimeMillis() + 10_000;
            while ((started = shadowOf(activity).getNextStartedActivityForResult()) == null) {
                assertTrue("timed out: " + tips.getText() + " " + shadowOf(activity.getApplication()).peekNextStartedActivity(), System.currentTimeMillis() < end);
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            Intent replay = started.intent;
            assertEquals(LoadPlaybackActivity.class.getName(), replay.getComponent().getClassName());
            assertEquals(1007, started.requestCode);
        } finally {
            System.clearProperty("ameeting.server");
            server.stop();
        }
    }
}
