package com.jalnelia.aclass.log;

/**
 * The app's running log file. None is open unless logging was started, so instance() may give
 * null.
 */
public class LogFileWriter {
    private static LogFileWriter instance;

    public static LogFileWriter instance() {
        return instance;
    }

    public void setRoomId(String roomId) {
    }
}
