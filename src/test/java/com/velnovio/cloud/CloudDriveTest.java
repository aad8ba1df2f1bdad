/*
 * Tests the cloud drive tab while signed in as student1. HomeCloudDriverNewFragment is hosted in a
 * bare AppCompatActivity, and two local copies of the same PDF are handed to it as one media
 * chooser result. The test then checks the upload dialog's message and progress, the server's
 * cloud_files records and stored bytes, and the fragment's file list. The PDF bytes come from
 * stubs/server/courseware and are read once in setUp.
 */
package com.velnovio.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static server.Backend.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.huomiao.ameeting.R;
import com.velnovio.cloud.fragment.HomeCloudDriverNewFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.Backend;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

/**
 * The cloud tab against the backend stand-in: chosen files are uploaded with progress and listed,
 * and a file the server already has is recognised by its MD5 (a conversion push: LinkPushRestTest).
 */
@RunWith(RobolectricTestRunner.class)
public class CloudDriveTest {
    @Rule
    public Backend backend = new Backend();
    private AppCompatActivity activity;
    private HomeCloudDriverNewFragment fragment;
    private byte[] pdf;

    @Before
    public void setUp() throws Exception {
        backend.signIn("student1");
        pdf = Files.readAllBytes(Paths.get("stubs/server/courseware/fractions.pdf"));

        // setup() takes the activity through create, start and resume. commitNow attaches the
        // fragment synchronously, so its view exists before the test runs.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        fragment = new HomeCloudDriverNewFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    @Test
    public void chosenFilesAreUploadedWithProgressAndListed() throws Exception {
        File first = write("lesson.pdf", pdf);
        File second = write("lesson-copy.pdf", pdf);

        chooseMedia(first, second);

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is the latest one shown; waitFor holds until its message text is filled in,
        // which the test treats as the end of the upload.
        waitFor(() -> ((TextView) dialog.findViewById(CloudIds.messageText)).getText().length() > 0);
        assertEquals(activity.getString(R.string.cloud_upload_success),
                ((TextView) dialog.findViewById(CloudIds.messageText)).getText().toString());
        assertEquals(100, ((ProgressBar) dialog.findViewById(CloudIds.progressBar)).getProgress());
        // the bytes went up once; the copy was recognised by its MD5
        List<Map<String, Object>> files = backend.server.list("cloud_files");
        assertEquals(2, files.size());
        assertEquals(files.get(0).get("md5"), files.get(1).get("md5"));
        // Only the first name's path is checked for the stored bytes, under /files/cloud/1/.
        assertArrayEquals(pdf, backend.server.files().get("/files/cloud/1/lesson.pdf"));

        ListView list = fragment.getView().findViewById(CloudIds.fileList);
        // The list refreshes asynchronously; its rows keep the order the files were chosen in.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("lesson.pdf", list.getAdapter().getItem(0));
        assertEquals("lesson-copy.pdf", list.getAdapter().getItem(1));
    }

    /** What MainActivity does with the media chooser's result (request 888). */
    private void chooseMedia(File... chosen) {
        // The first file seeds ClipData through newRawUri and the rest are added as items, so any
        // number of files arrives as one multi-select result.
        Intent data = new Intent();
        ClipData clip = ClipData.newRawUri("media", Uri.fromFile(chosen[0]));
        for (int i = 1; i < chosen.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(chosen[i])));
        }
        data.setClipData(clip);
        // Given request 888 and RESULT_OK; onChooseMediaResult is then called directly, as the
        // hosting activity would.
        fragment.onActivityResult(888, Activity.RESULT_OK, data);
        fragment.onChooseMediaResult();
    }

    private File write(String name, byte[] bytes) throws Exception {
        // Written to the activity's cache dir; Files.write overwrites an existing file of that
        // name.
        File file = new File(activity.getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }
}
