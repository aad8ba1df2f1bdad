/*
 * execute turns a url, a name and a dir into a local file: it returns early when a non-empty copy
 * already exists and otherwise calls save. save streams the body over one shared OkHttpClient into
 * a sibling .part file and renames that into place only after the whole body has arrived. The call
 * blocks, which is why TaskManager runs it on its worker thread.
 */
package com.jalnelia.aclass.utils.downloadfile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One file to fetch: url saved as dir/name. A file already there is kept and not fetched again.
 * The body goes to a ".part" file first, so an interrupted download never leaves a file under the
 * final name.
 */
public class DownloadRequest {
    /**
     * One client for all requests, so they share its connection pool and threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private final String url;
    private final String name;
    private final String dir;

    public DownloadRequest(String url, String name, String dir) {
        this.url = url;
        this.name = name;
        this.dir = dir;
    }

    public String getUrl() {
        return url;
    }

    public File getFile() {
        return new File(dir, name);
    }

    public File execute() throws IOException {
        File file = getFile();
        // A zero-length file counts as missing and is fetched again.
        if (file.exists() && file.length() > 0) {
            return file;
        }
        save(url, file);
        return file;
    }

    /**
     * Fetches url into file (through file.part), whether or not file is there already.
     */
    public static void save(String url, File file) throws IOException {
        // The result of mkdirs is ignored; if the folder can't be made, opening the part file
        // throws an IOException.
        file.getParentFile().mkdirs();
        // For example, dir/page1.png is first written as dir/page1.png.part.
        File part = new File(file.getPath() + ".part");
        Request request = new Request.Builder().url(url).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("download " + url + ": HTTP " + response.code());
            }
            // The part file is opened fresh, so leftovers from an earlier attempt are overwritten,
            // not appended to.
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    // The interrupt flag is checked after every read, so TaskManager.cancel stops
                    // the copy within one 8 KB buffer and only the .part file is left behind.
                    if (Thread.currentThread().isInterrupted()) {
                        throw new IOException("download cancelled: " + url);
                    }
                    out.write(buf, 0, n);
                }
            }
        }
        // The rename happens only after both streams have closed, so the final name appears only
        // for a complete body.
        if (!part.renameTo(file)) {
            throw new IOException("cannot save " + file);
        }
    }
}
