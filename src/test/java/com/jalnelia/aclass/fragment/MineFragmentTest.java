/*
 * Exercises the mine tab hosted in a plain BaseActivity after student1 signs in. setUp attaches
 * the fragment and calls onPageShown, and each test then drives the real views. The avatar tests
 * write image bytes into the avatar directory, hand them over through the album picker via pick,
 * and compare them with the bytes the server stored. The other tests follow the nickname editor
 * round trip, a page with no layout, and the menu rows' effects on preferences, toasts and started
 * activities.
 */
package com.jalnelia.aclass.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.Backend.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.base.activity.SingleFragmentActivity;
import com.huomiao.ameeting.R;
import com.jalnelia.aclass.YKApplication;
import com.jalnelia.aclass.activity.EditNameActivity;
import com.jalnelia.aclass.utils.FileDirs;
import com.jalnelia.aclass.view_model.MineViewModel;
import com.velnovio.data_module.global.UserLiveData;
import com.velnovio.framework.activity.BaseActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import server.Backend;

/**
 * The mine tab against the backend stand-in: the header shows the user, a picture picked from the
 * album is uploaded and becomes the avatar, the nickname row opens the editor and shows its
 * result, and the menu rows act.
 */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
    /**
     * Used for the permission grant, the content resolver, the package manager and string lookups.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Its server is where the assertions read the user record and the uploaded files.
     */
    @Rule
    public Backend backend = new Backend();
    private BaseActivity activity;
    private MineFragment fragment;

    @Before
    public void setUp() throws Exception {
        backend.signIn("student1");

        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        fragment = new MineFragment();
        // commitNow attaches the fragment synchronously, so its view exists before onPageShown
        // runs and the tests read it.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // what the main screen calls when the tab is shown
        fragment.onPageShown();
    }

    /**
     * Reads a TextView's text by id from the fragment's root; an id that is not a TextView fails
     * with a ClassCastException.
     */
    private String text(int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void pickedAvatarIsUploadedAndBecomesTheUsersAvatar() throws Exception {
        // These header values come from student1's record on the server.
        assertEquals("Alice", text(R.id.nick_name));
        assertEquals("13800000001", text(R.id.phone_num));
        byte[] image = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        // A real file in the app's avatar directory gives the picker a path the fragment can read.
        File picked = new File(FileDirs.getAvatarDir(), "picked.jpg");
        Files.write(picked.toPath(), image);
        // no crop app here, so the picture goes up as it is
        pick(Uri.fromFile(picked));

        Map<String, Object> user = backend.server.findUser("student1");
        // An empty avatar counts as not uploaded yet. The wait ends when the server holds a new
        // value and the signed-in user's live data carries the same one.
        waitFor(() -> !"".equals(user.get("avatar"))
                && user.get("avatar").equals(UserLiveData.Companion.getInstance().getValue().getAvatar()));
        // The avatar is the server's base URL followed by a path; cutting off the base's length
        // leaves the path under which files() keys the upload.
        String path = ((String) user.get("avatar")).substring(backend.server.url().length());
        assertArrayEquals(image, backend.server.files().get(path));
    }

    /** Picks the picture from the album as the user does, storage granted. */
    private void pick(Uri picture) {
        // Granted before the click, so the album path runs without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        fragment.getView().findViewById(R.id.iv_avatar).performClick();
        // The avatar click opens a chooser dialog; the latest dialog is that chooser, and
        // avatar_album is its album entry.
        ShadowDialog.getLatestDialog().findViewById(R.id.avatar_album).performClick();
        // The album entry must have started an activity for result; its intent is replayed below,
        // so the shadow can match the fragment's request code.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.intent.action.GET_CONTENT", pick.intent.getAction());
        // Delivers RESULT_OK with the picture as the data uri, as a gallery would.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
    }

    @Test
    public void aPictureWithoutAPathIsSkippedAndOneFromDownloadsIsUploaded() throws Exception {
        // a cloud drive's picture: no file path to crop, so nothing goes up
        RoboCursor noPath = new RoboCursor();
        // Only DISPLAY_NAME is offered, in a single row, and the shadow resolver returns this
        // cursor for queries on the cloud uri.
        noPath.setColumnNames(Collections.singletonList(OpenableColumns.DISPLAY_NAME));
        noPath.setResults(new Object[][]{{"cloud.jpg"}});
        Uri cloud = Uri.parse("content://com.example.cloud/files/7");
        shadowOf(app.getContentResolver()).setCursor(cloud, noPath);
        pick(cloud);
        // The fragment must close the cursor it queried even though it gave up on the picture.
        assertTrue(noPath.isClosed());

        // the downloads provider of newer versions names a file by its path, not a number
        ProviderInfo downloads = new ProviderInfo();
        downloads.packageName = "com.android.providers.downloads.ui";
        downloads.name = "com.android.providers.downloads.DownloadStorageProvider";
        downloads.authority = "com.android.providers.downloads.documents";
        // Registering the provider with the documents-provider intent filter lets a lookup for
        // documents providers find this authority.
        shadowOf(app.getPackageManager()).addOrUpdateProvider(downloads);
        shadowOf(app.getPackageManager()).addIntentFilterForProvider(new ComponentName(downloads.packageName, downloads.name),
                new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        File picked = new File(FileDirs.getAvatarDir(), "download.jpg");
        byte[] image = {(byte) 0xFF, (byte) 0xD8, 4, (byte) 0xFF, (byte) 0xD9};
        Files.write(picked.toPath(), image);
        // The document id is "raw:" followed by the file's absolute path, so the fragment has to
        // take the path out of the id.
        pick(DocumentsContract.buildDocumentUri(downloads.authority, "raw:" + picked.getPath()));
        Map<String, Object> user = backend.server.findUser("student1");
        // The bytes compared below are the downloads file's, so only the second pick can satisfy
        // this check.
        waitFor(() -> !"".equals(user.get("avatar")));
        assertArrayEquals(image, backend.server.files().get(((String) user.get("avatar")).substring(backend.server.url().length())));
    }

    /**
     * A subclass with layout id 0, used only to see what the base class builds when there is no
     * layout.
     */
    public static class NoLayoutPage extends BaseVmFragment<MineViewModel, ViewDataBinding> {
        @Override
        protected int getLayoutId() {
            return 0;
        }
    }

    /** A page of the same base class with no layout of its own (id 0) shows an empty root. */
    @Test
    public void aPageWithoutALayoutShowsAnEmptyRoot() {
        NoLayoutPage empty = new NoLayoutPage();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, empty).commitNow();
        // No children means the base class inflated nothing into the root.
        assertEquals(0, ((ViewGroup) empty.getView()).getChildCount());
    }

    @Test
    public void nicknameRowOpensTheEditorAndShowsTheNewName() {
        fragment.getView().findViewById(R.id.nick_container).performClick();
        // ARouter runs its interceptors off the main thread, so the start may come later
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // The one-element array lets the lambda store what it found, because locals captured by a
        // lambda must be effectively final. Each poll consumes the next started activity.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        ShadowActivity.IntentForResult edit = started[0];
        assertEquals(EditNameActivity.class.getName(), edit.intent.getComponent().getClassName());
        // The same request code 1006 is fed back to onActivityResult below.
        assertEquals(1006, edit.requestCode);

        // the editor changed the name and returned OK; the main screen hands results to its pages
        UserLiveData.Companion.getInstance().getValue().setNickName("Carol");
        // The data intent is null, so the new name can only come from the UserLiveData value set
        // just above.
        fragment.onActivityResult(1006, Activity.RESULT_OK, null);
        assertEquals("Carol", text(R.id.nick_name));
    }

    @Test
    public void menuRowsAct() {
        ViewGroup up = fragment.getView().findViewById(R.id.up_container);
        ViewGroup down = fragment.getView().findViewById(R.id.down_container);
        // Six rows above and two below. The clicks further down address rows by these positions,
        // so reordering the rows changes which row is hit.
        assertEquals(6, up.getChildCount());
        assertEquals(2, down.getChildCount());

        // eye care: saved and laid over the screen at once
        up.getChildAt(3).findViewById(com.jalnelia.upload.R.id.right_icon).performClick();
        // The setting is read from the application under eye_protect, defaulting to false when it
        // is absent.
        assertTrue(YKApplication.getInstance().getBoolean("eye_protect", false));

        // clear cache: cleared in the background, then a toast
        up.getChildAt(5).performClick();
        // The expected toast text is read from resources, so the check holds in any locale.
        String cleared = app.getString(R.string.str_clear_cache_ok);
        waitFor(() -> cleared.equals(ShadowToast.getTextOfLatestToast()));

        down.getChildAt(1).performClick();
        Intent setting = Backend.nextStarted();
        // Routed pages open in SingleFragmentActivity, with the route carried in EXTRA_ROUTE.
        assertEquals(SingleFragmentActivity.class.getName(), setting.getComponent().getClassName());
        assertEquals("/pxx/SETTING", setting.getStringExtra(SingleFragmentActivity.EXTRA_ROUTE));

        // Row 1 of the upper group opens the parent-monitor route.
        up.getChildAt(1).performClick();
        assertEquals("/pxx/PARENT_MONITOR", Backend.nextStarted().getStringExtra(SingleFragmentActivity.EXTRA_ROUTE));
    }
}
