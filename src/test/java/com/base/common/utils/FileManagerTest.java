/*
 * Robolectric test of the courseware file path from end to end. FileManager builds the stored name
 * from the link and the display name, a small file is written under the courseware folder, and
 * FileManager turns that file into a content URI. Querying the URI through the app's
 * ContentResolver then checks that the provider maps it back to the same file by name and byte
 * size.
 */
package com.base.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A downloaded courseware file gets a safe name under the courseware folder and is shared
 * through the app's FileProvider as a content URI.
 */
@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    @Test
    public void coursewareFileIsSharedThroughTheFileProvider() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The hash part comes from the link, so two coursewares with the same title still get
        // distinct file names.
        String name = FileManager.buildFileName("https://cdn.example/cw/1.docx", "lesson one.docx", true, context);
        // the name keeps its stem, gains the 32-character md5 of the link and becomes a pdf
        assertTrue(name, name.matches("lesson one-[0-9a-f]{32}\\.pdf"));

        File dir = new File(FileManager.getCoursewarePath(context));
        // mkdirs returns false when the folder already exists, so isDirectory covers a folder left
        // from earlier.
        assertTrue(dir.mkdirs() || dir.isDirectory());
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Six UTF-8 bytes, the size the provider must report below.
            out.write("page 1".getBytes(StandardCharsets.UTF_8));
        }

        Uri uri = FileManager.getFileUri(file, context);
        assertEquals("content", uri.getScheme());
        // The authority has to match the provider the app declares; otherwise the resolver query
        // below finds no provider to answer.
        assertEquals("com.huomiao.ameeting.fileprovider", uri.getAuthority());
        // the provider answers for the file behind the URI
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(name, cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(6, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
    }
}
