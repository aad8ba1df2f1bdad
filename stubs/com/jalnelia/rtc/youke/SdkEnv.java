/*
 * Stand-in for the classroom RTC engine's environment switch (native SDK, not served anywhere).
 */
package com.jalnelia.rtc.youke;

public enum SdkEnv {
    RD,
    TEST,
    ONLINE
}
