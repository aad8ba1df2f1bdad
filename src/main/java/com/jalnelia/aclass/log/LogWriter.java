package com.jalnelia.aclass.log;

import android.content.Context;

import com.jalnelia.aclass.utils.FileDirs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One log file, log_yyyy-MM-dd_N.txt in its directory for the day of the time it was created
 * with. The app's own log is today's log_..._0.txt in FileDirs.getLogDir(), written line by line
 * through forContext(ctx); a new day starts a new file.
 */
public class LogWriter {
    private static LogWriter appLog;

    private final File file;
    private OutputStream out;

    private LogWriter(File file) {
        this.file = file;
    }

    public static LogWriter create(File dir, long time, int index) {
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
        return new LogWriter(new File(dir, "log_" + day + "_" + index + ".txt"));
    }

    /**
     * Today's app log.
     */
    public static synchronized LogWriter forContext(Context context) {
        LogWriter today = create(new File(FileDirs.getLogDir()), System.currentTimeMillis(), 0);
        if (appLog == null || !appLog.file.equals(today.file)) {
            if (appLog != null) {
                try {
                    appLog.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            appLog = today;
        }
        return appLog;
    }

    public File getFile() {
        return file;
    }

    /**
     * Opens the file for appending, creating it and its directory when missing.
     */
    public synchronized void prepare() throws IOException {
        if (out == null) {
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file, true);
        }
    }

    public synchronized void append(byte[] data) throws IOException {
        out.write(data);
    }

    public synchronized void flush() throws IOException {
        if (out != null) {
            out.flush();
        }
    }

    public synchronized void close() throws IOException {
        if (out != null) {
            out.close();
            out = null;
        }
    }

    public void debug(String tag, String message) {
        line("D", tag, message);
    }

    public void info(String tag, String message) {
        line("I", tag, message);
    }

    public void error(String tag, String message) {
        line("E", tag, message);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss.SSS L/tag: message", written through at once.
     */
    private synchronized void line(String level, String tag, String message) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try {
            prepare();
            append((time + " " + level + "/" + tag + ": " + message + "\n").getBytes(StandardCharsets.UTF_8));
            flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
