/*
 * Provides a thin static facade over LogUtils with one method per level. The short aliases e and d
 * route through logError and logDebug, so changing those methods also changes the aliases.
 */
package com.jalnelia.rtc.youke;

import com.base.common.log.LogUtils;

public class VideoLog {

    public static void logInfo(String tag, String msg) {
        LogUtils.info(tag, msg);
    }

    public static void logWarn(String tag, String msg) {
        LogUtils.warn(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        LogUtils.debug(tag, msg);
    }

    public static void logError(String tag, String msg) {
        LogUtils.error(tag, msg);
    }

    public static void e(String tag, String msg) {
        logError(tag, msg);
    }

    public static void d(String tag, String msg) {
        logDebug(tag, msg);
    }
}
