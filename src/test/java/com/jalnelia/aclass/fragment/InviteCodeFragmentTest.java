/*
 * Drives the invite-code dialog in a Robolectric activity with student1 signed in. The storage
 * check is satisfied up front. A six-digit code with nothing behind it is then typed, and the test
 * passes once the tips text under the code boxes shows the server's error text.
 */
package com.jalnelia.aclass.fragment;

import static server.Backend.waitFor;

import android.os.Environment;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.huomiao.ameeting.R;
import com.jalnelia.aclass.utils.FileDirs;
import com.zalroren.common.view.VerificationCodeView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import server.Backend;

/**
 * Joining by invite code: an unknown code shows the server's message under the boxes (the right
 * one: ClassroomFromMainTest).
 */
@RunWith(RobolectricTestRunner.class)
public class InviteCodeFragmentTest {

    @Rule
    public Backend backend = new Backend();

    @Before
    public void setUp() throws Exception {
        backend.signIn("student1");
        // 1 GB free on the mounted external storage, above the 300 MB the classroom needs
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The three counts are total, free and available blocks; all three are equal, so the whole
        // volume reads as free.
        ShadowStatFs.registerStats(FileDirs.getRootDir(), 262144, 262144, 262144);
    }

    @Test
    public void wrongCodeShowsTheServersMessage() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        InviteCodeFragment fragment = InviteCodeFragment.newInstance(null);
        fragment.show(activity.getSupportFragmentManager());
        // Lets the show transaction run so that getView returns the dialog's views.
        ShadowLooper.idleMainLooper();
        VerificationCodeView code = fragment.getView().findViewById(R.id.et_input);
        TextView tips = fragment.getView().findViewById(R.id.tips);

        // Only the text is set and no button is pressed, so filling in all the boxes is what sends
        // the code.
        code.getEditText().setText("999999");
        // contentEquals compares against the CharSequence from getText directly, so a styled text
        // still matches.
        waitFor(() -> "Invite code does not exist".contentEquals(tips.getText()));
    }
}
