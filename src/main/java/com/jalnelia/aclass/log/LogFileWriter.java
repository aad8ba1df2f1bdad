package com.jalnelia.aclass.log;

/**
 * The app's running log file. None is open unless logging was started, so instance() may give
 * null.
 */
public class LogFileWriter {
    private static LogFileWriter instance;
    private String roomId;

    public static LogFileWriter instance() {
        return instance;
    }

    /**
     * The room the lines written from now on belong to.
     */
    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
}
