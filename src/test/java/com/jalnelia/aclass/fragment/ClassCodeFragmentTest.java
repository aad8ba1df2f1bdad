/*
 * Shows the class code fragment as a dialog in a bare FragmentActivity and idles the looper so
 * that its view exists. The input is then edited through its Editable, so each change passes
 * through the field's text handling as typing would. The first test checks grouping, cursor
 * position and whether confirm is enabled. The second signs in, submits an unknown code and then a
 * code the backend knows, and waits on the tips text and on a playback screen started for a
 * result.
 */
package com.jalnelia.aclass.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;
import static server.Backend.waitFor;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.huomiao.ameeting.R;
import com.jalnelia.aclass.activity.LoadPlaybackActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import server.Backend;

/**
 * The class code field shows the code in groups of four and enables confirm at 22 characters; the
 * cursor stays where the user typed when the spaces are put back in place.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassCodeFragmentTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void codeIsGroupedAndTheCursorFollowsTheEdit() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ClassCodeFragment fragment = (ClassCodeFragment) ClassCodeFragment.newInstance(null);
        fragment.show(activity.getSupportFragmentManager());
        // show commits the dialog fragment through the main looper; without idling, getView would
        // still be null.
        ShadowLooper.idleMainLooper();
        EditText input = fragment.getView().findViewById(R.id.et_input);

        input.setText("ABCDEFGHIJKLMNOPQRSTUV");
        // 22 characters become five groups of four and one of two, joined by five spaces, so 22 +
        // 5 = 27 characters are shown.
        assertEquals("ABCD EFGH IJKL MNOP QRST UV", input.getText().toString());
        // Confirm is enabled by the 22 code characters; the spaces do not count toward that
        // number.
        assertTrue(fragment.getView().findViewById(R.id.confirm).isEnabled());

        // a space typed after "A" is taken out again; the cursor stays after "A"
        input.setSelection(1);
        // The inserted space is removed again, and the groups stay as they were.
        input.getText().insert(1, " ");
        assertEquals("ABCD EFGH IJKL MNOP QRST UV", input.getText().toString());
        // The cursor was at 1 before the insert and is still at 1 after the spaces are put back.
        assertEquals(1, input.getSelectionStart());

        // Deleting "A" leaves 21 code characters, one short of 22, so confirm is disabled again.
        input.getText().delete(0, 1);
        assertFalse(fragment.getView().findViewById(R.id.confirm).isEnabled());
    }

    @Test
    public void unknownCodeShowsTheMessageAndASeededOneOpensTheReplay() {
        backend.signIn("student1");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ClassCodeFragment fragment = (ClassCodeFragment) ClassCodeFragment.newInstance(null);
        fragment.show(activity.getSupportFragmentManager());
        ShadowLooper.idleMainLooper();
        EditText input = fragment.getView().findViewById(R.id.et_input);
        TextView tips = fragment.getView().findViewById(R.id.tips);

        input.setText("ZZZZZZZZZZZZZZZZZZZZZZ");
        fragment.getView().findViewById(R.id.confirm).performClick();
        // The lookup goes to the backend, so the message is waited for rather than read at once.
        waitFor(() -> "Class code does not exist".contentEquals(tips.getText()));

        input.setText("READINGPOEMSREPLAY0002");
        fragment.getView().findViewById(R.id.confirm).performClick();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // The one-element array lets the lambda keep the intent it found, because a lambda can
        // only capture effectively final locals.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        Intent replay = started[0].intent;
        assertEquals(LoadPlaybackActivity.class.getName(), replay.getComponent().getClassName());
        assertEquals(1007, started[0].requestCode);
    }
}
