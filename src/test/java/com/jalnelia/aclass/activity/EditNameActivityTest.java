/*
 * Edits the signed-in user's nickname through EditNameActivity and ForceEditNameActivity, saving
 * with the title bar's right button. A good name ends the activity once it has reached the server,
 * the in-memory user and the account database. A refused name leaves the activity open with a
 * toast, and the server keeps the old name.
 */
package com.jalnelia.aclass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.Backend.waitFor;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;

import com.huomiao.ameeting.R;
import com.velnovio.data_module.global.UserLiveData;
import com.velnovio.login.database.LoginAccountDatabase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import server.Backend;

/**
 * The nickname editor against the backend stand-in: a new name is saved on the server, in memory
 * and in the saved account; a name with a sensitive word from the server's list, or with
 * characters outside letters and CJK, is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class EditNameActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public Backend backend = new Backend();

    @Test
    public void newNicknameIsSavedOnTheServerAndInTheAccount() {
        backend.signIn("student1");
        EditNameActivity activity = Robolectric.buildActivity(EditNameActivity.class).setup().get();
        EditText edit = activity.findViewById(R.id.editname_edit);
        // The field starts out holding the signed-in user's current name.
        assertEquals("Alice", edit.getText().toString());

        edit.setText("Carol");
        activity.findViewById(R.id.common_title_right).performClick();

        // Saving is asynchronous, and the activity finishing is what marks the save as done.
        waitFor(activity::isFinishing);
        assertEquals("Carol", backend.server.findUser("student1").get("nickName"));
        assertEquals("Carol", UserLiveData.Companion.getInstance().getValue().getNickName());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The quotes make the check match a stored string value equal to the whole new name, not a
        // piece of other text.
        assertTrue(new LoginAccountDatabase(app).query(1).contains("\"Carol\""));
    }

    @Test
    public void sensitiveWordIsRefused() {
        backend.signIn("student1");
        EditNameActivity activity = Robolectric.buildActivity(EditNameActivity.class).setup().get();
        EditText edit = activity.findViewById(R.id.editname_edit);

        edit.setText("Mybadword");
        activity.findViewById(R.id.common_title_right).performClick();

        String refused = app.getString(R.string.remind_nickname_invalid);
        // The refusal comes back with the server's reply, so the test waits for the toast instead
        // of reading it at once.
        waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // The refused name never reaches the server's copy of the user.
        assertEquals("Alice", backend.server.findUser("student1").get("nickName"));
    }

    @Test
    public void forcedEditRefusesBadCharactersThenSavesAValidName() {
        // "Bob 2" fails the login screen's nickname rule, which is what opens this page
        backend.signIn("student2");
        ForceEditNameActivity activity = Robolectric.buildActivity(ForceEditNameActivity.class).setup().get();
        EditText edit = activity.findViewById(R.id.editname_edit);

        // The field starts empty, so an immediate save is refused on the spot: the toast is read
        // with no wait.
        activity.findViewById(R.id.common_title_right).performClick();
        assertEquals(app.getString(R.string.str_invalid_nickname), ShadowToast.getTextOfLatestToast());
        assertEquals("", edit.getText().toString());

        // typed characters outside letters and CJK are dropped
        edit.setText("Bo b2");
        // The filter acts while the text is being set, so the space and the digit are already gone
        // when this runs, with no wait.
        assertEquals("Bob", edit.getText().toString());
        activity.findViewById(R.id.common_title_right).performClick();

        waitFor(activity::isFinishing);
        assertEquals("Bob", backend.server.findUser("student2").get("nickName"));
    }
}
