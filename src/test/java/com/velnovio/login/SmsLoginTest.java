/*
 * Runs the login screen against a per-test server that the Backend rule starts, with seeded
 * accounts: student1 reaches the main screen, and student2 is sent to the forced name editor. Each
 * test opens the screen and fills the form through submit. Because the server answers
 * asynchronously, each test then waits with waitFor until the screen finishes or the error line
 * shows. Results are read from the started-intent queue, the saved preferences and the
 * UserLiveData singleton, which setUp resets together with the static privacy box state.
 */
package com.velnovio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.Backend.nextStarted;
import static server.Backend.waitFor;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.base.activity.SingleFragmentActivity;
import com.jalnelia.aclass.YKApplication;
import com.jalnelia.aclass.fragment.AccountPagesTest;
import com.jalnelia.aclass.activity.StartupActivity;
import com.velnovio.data_module.enitiy.UserInfo;
import com.velnovio.data_module.global.UserLiveData;
import com.velnovio.login.activity.SmsLoginActivity;
import com.velnovio.login.view.PrivacyCheckView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import com.jalnelia.aclass.activity.ForceEditNameActivity;
import com.jalnelia.aclass.activity.MainActivity;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Collections;

import server.Backend;

/**
 * The login screen against the backend stand-in: password login and where it leads, the server's
 * refusal, the form's own refusals, the token login of a restart, and logout from the settings page.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsLoginTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * As a JUnit rule, it starts the server before setUp runs and stops it after each test.
     */
    @Rule
    public Backend backend = new Backend();

    @Before
    public void setUp() throws IOException {
        // static state survives from one test to the next under Robolectric
        UserLiveData.Companion.getInstance().setValue(new UserInfo());
        // Clearing both keeps a box or an agreement left by an earlier test's screen from deciding
        // this test's form.
        PrivacyCheckView.Companion.getCheckBoxes().clear();
        PrivacyCheckView.Companion.setAgreementChecked(false);
    }

    /**
     * Drains the main looper after setup, so that work posted during start-up has run before the
     * test touches the views.
     */
    private SmsLoginActivity openLogin(Intent intent) {
        SmsLoginActivity login = Robolectric.buildActivity(SmsLoginActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return login;
    }

    /**
     * The click itself is synchronous, but any request it sends is answered later, so callers wait
     * before checking the server's outcome.
     */
    private void submit(SmsLoginActivity login, String account, String password, boolean agree) {
        ((EditText) login.findViewById(R.id.et_login_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(agree);
        login.findViewById(R.id.btn_login).performClick();
    }

    /**
     * A successful login finishes the login screen, so isFinishing signals that the server
     * answered and the app moved on.
     */
    private static void awaitLoggedIn(SmsLoginActivity login) {
        waitFor(login::isFinishing);
    }

    /**
     * Gives null while the error line is hidden, so callers can tell "no error yet" from a shown
     * message.
     */
    private String errorText(SmsLoginActivity login) {
        TextView error = login.findViewById(R.id.tv_login_error);
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : null;
    }

    /**
     * 123456 is the password that the seeded accounts accept here; the wrong-password test uses
     * 654321.
     */
    private SmsLoginActivity loginAs(String account) {
        SmsLoginActivity login = openLogin(new Intent(app, SmsLoginActivity.class));
        submit(login, account, "123456", true);
        return login;
    }

    @Test
    public void seededAccountLogsIn() {
        SmsLoginActivity login = loginAs("student1");

        awaitLoggedIn(login);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(YKApplication.the().getBoolean("auto_login", false));
        assertEquals("student1", YKApplication.the().getString("user_account"));
        // Runs pending main-thread work before the user info is read.
        ShadowLooper.idleMainLooper();
        UserInfo user = UserLiveData.Companion.getInstance().getValue();
        // 1001 is the uid that the server gives student1.
        assertEquals(1001, user.getUid());
        assertTrue(user.isLogin());
    }

    @Test
    public void nicknameOutsideTheRuleGoesToTheForcedEditor() {
        // For this account, the first screen started after login is the name editor instead of
        // MainActivity.
        awaitLoggedIn(loginAs("student2"));
        assertEquals(ForceEditNameActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        SmsLoginActivity login = openLogin(new Intent(app, SmsLoginActivity.class));
        submit(login, "student1", "654321", true);

        // Waits until the error line becomes visible.
        waitFor(() -> errorText(login) != null);
        assertEquals("Incorrect account or password", errorText(login));
        assertFalse(login.isFinishing());
        assertFalse(UserLiveData.Companion.getInstance().isLoggedIn());
    }

    @Test
    public void emptyFieldOrUncheckedPrivacyIsRefused() {
        SmsLoginActivity login = openLogin(new Intent(app, SmsLoginActivity.class));

        // An empty password is refused before any request is made, so the error is read without
        // waiting.
        submit(login, "student1", "", true);
        assertEquals(login.getString(R.string.str_login_password_empty), errorText(login));

        submit(login, "student1", "123456", false);
        ShadowLooper.idleMainLooper();
        assertEquals(login.getString(R.string.str_agree_privacy_tip), ShadowToast.getTextOfLatestToast());
        // The button stays enabled and no screen is started.
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aNewIntentLeavesOnlyTheShownPrivacyBoxLinked() {
        ActivityController<SmsLoginActivity> controller =
                Robolectric.buildActivity(SmsLoginActivity.class, new Intent(app, SmsLoginActivity.class)).setup();
        // Delivers a second intent to the running screen; afterwards the static list must hold
        // exactly one box, the one now on screen.
        controller.newIntent(new Intent(app, SmsLoginActivity.class));
        ShadowLooper.idleMainLooper();

        CheckBox shown = controller.get().findViewById(R.id.checkbox);
        assertEquals(Collections.singletonList(shown), PrivacyCheckView.Companion.getCheckBoxes());
    }

    @Test
    public void restartLogsInWithTheSavedToken() {
        // Drops the MainActivity intent from this login, so that the next nextStarted sees only
        // what StartupActivity starts.
        awaitLoggedIn(loginAs("student1"));
        shadowOf(app).clearNextStartedActivities();
        String token = UserLiveData.Companion.getInstance().getValue().getToken();
        // a new process: no user in memory, the saved login is all that is left
        UserLiveData.Companion.getInstance().setValue(new UserInfo());

        Robolectric.buildActivity(StartupActivity.class).setup();
        Intent toLogin = nextStarted();
        assertTrue(toLogin.getBooleanExtra("auto_login", false));
        SmsLoginActivity login = openLogin(toLogin);

        awaitLoggedIn(login);
        // logged in without showing the form
        assertNull(login.findViewById(R.id.et_login_account));
        ShadowLooper.idleMainLooper();
        assertEquals(token, UserLiveData.Companion.getInstance().getValue().getToken());
    }

    @Test
    public void logoutInTheSettingsReturnsToTheLoginScreen() throws Exception {
        awaitLoggedIn(loginAs("student1"));
        shadowOf(app).clearNextStartedActivities();

        SingleFragmentActivity settings = AccountPagesTest.open("/pxx/SETTING", null);
        settings.findViewById(R.id.login_out).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();

        Intent next = nextStarted();
        assertEquals(SmsLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(settings.isFinishing());
        // With true as the default, this check passes only if logout stores auto_login as false,
        // not if the key is simply left absent.
        assertFalse(YKApplication.the().getBoolean("auto_login", true));
        assertFalse(UserLiveData.Companion.getInstance().isLoggedIn());
        // the saved account is read back into the form
        SmsLoginActivity login = openLogin(next);
        assertEquals("student1", ((EditText) login.findViewById(R.id.et_login_account)).getText().toString());
    }
}
