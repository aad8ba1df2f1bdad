/*
 * Starts the launcher activity the manifest resolves, then follows each activity start the app
 * makes, building the next activity from that intent as the system would. Backend.nextStarted
 * supplies each started intent, and follow checks its target before building it. privacyDialog
 * flushes the main looper first, because the dialog fragment is added through a posted
 * transaction. The tests cover a first start with agreement, a first start with refusal, and a
 * second start where a saved account skips the consent screen.
 */
package com.jalnelia.aclass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Process;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.huomiao.ameeting.R;
import com.jalnelia.aclass.YKApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import server.Backend;

/**
 * The launch path from the manifest's launcher screen: privacy consent on a first start, then the
 * start-up screen and the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // disagreeingEndsTheApp records a kill of this process. Clearing the record keeps it from
        // carrying into another test's wasKilled check.
        ShadowProcess.clearKilledProcesses();
    }

    private Intent launcherIntent() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Resolving through the package manager finds the activity declared for ACTION_MAIN and
        // CATEGORY_LAUNCHER. The intent then carries that entry point, as a real launch would.
        String name = app.getPackageManager().resolveActivity(main, 0).activityInfo.name;
        return main.setClassName(app, name);
    }

    /** Starts the screen the app navigates to, as Android would. */
    private <T extends Activity> T follow(Class<T> expected) {
        Intent next = Backend.nextStarted();
        // Fails here if the app went to another screen, before an activity is built from the wrong
        // intent.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    private DialogFragment privacyDialog(FragmentActivity activity) {
        // Fragment transactions are committed through the main looper. Without idling,
        // findFragmentByTag would find no dialog yet.
        ShadowLooper.idleMainLooper();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_privacy");
    }

    @Test
    public void firstStartShowsThePrivacyDialog() {
        SlashActivity slash = Robolectric.buildActivity(SlashActivity.class, launcherIntent()).setup().get();
        PrivacyActivity privacy = follow(PrivacyActivity.class);
        // the entry screen leaves the back stack
        assertTrue(slash.isFinishing());

        DialogFragment dialog = privacyDialog(privacy);
        assertTrue(dialog.getDialog().isShowing());
        TextView content = dialog.getDialog().findViewById(R.id.tv_privacy_content);
        assertTrue(content.getText().toString().contains(app.getString(R.string.privacy_dialog_privacy_agreement)));
    }

    @Test
    public void agreeingGoesOnToTheLoginScreen() {
        Robolectric.buildActivity(SlashActivity.class, launcherIntent()).setup();
        PrivacyActivity privacy = follow(PrivacyActivity.class);

        privacyDialog(privacy).getDialog().findViewById(R.id.btn_privacy_agree).performClick();

        // Agreeing writes "0" to user_account. The refusal test checks that this value stays empty
        // instead.
        assertEquals("0", YKApplication.the().getString("user_account"));
        assertTrue(privacy.isFinishing());
        StartupActivity startup = follow(StartupActivity.class);
        // The start-up screen has already finished itself by the time the login intent is read, so
        // it leaves the back stack.
        assertTrue(startup.isFinishing());
        Intent login = Backend.nextStarted();
        assertEquals("com.velnovio.login.activity.SmsLoginActivity", login.getComponent().getClassName());
        // The default passed here is true, so the check passes only if the extra is present and
        // false: after consent, login is not automatic.
        assertEquals(false, login.getBooleanExtra("auto_login", true));
    }

    @Test
    public void disagreeingEndsTheApp() {
        Robolectric.buildActivity(SlashActivity.class, launcherIntent()).setup();
        PrivacyActivity privacy = follow(PrivacyActivity.class);

        privacyDialog(privacy).getDialog().findViewById(R.id.btn_privacy_disagree).performClick();
        // Idling lets any work the click posted run before the kill and the absence of a next
        // screen are checked.
        ShadowLooper.idleMainLooper();

        assertTrue(privacy.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals("", YKApplication.the().getString("user_account"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void secondStartWithASavedAccountSkipsThePrivacyScreen() {
        // These two saved settings are the only difference from the first-start tests. With them,
        // the entry screen goes straight to the start-up screen.
        YKApplication.the().putString("user_account", "student01");
        YKApplication.the().putBoolean("auto_login", true);

        SlashActivity slash = Robolectric.buildActivity(SlashActivity.class, launcherIntent()).setup().get();
        follow(StartupActivity.class);
        assertTrue(slash.isFinishing());

        Intent login = Backend.nextStarted();
        assertEquals("com.velnovio.login.activity.SmsLoginActivity", login.getComponent().getClassName());
        // Here the default is false, so the extra must be present and true, matching the saved
        // auto_login setting.
        assertTrue(login.getBooleanExtra("auto_login", false));
    }
}
