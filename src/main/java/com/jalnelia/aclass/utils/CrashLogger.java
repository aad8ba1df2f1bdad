package com.jalnelia.aclass.utils;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * Reports caught exceptions to the crash service.
 */
public class CrashLogger {
    private static final CrashLogger INSTANCE = new CrashLogger();

    public static CrashLogger getInstance() {
        return INSTANCE;
    }

    public void report(Throwable throwable) {
        CrashReport.postCatchedException(throwable);
    }
}
