/*
 * Stand-in for the classroom RTC engine's configuration callback (native SDK, not served
 * anywhere): the app tells the engine which environment and version it runs as.
 */
package com.jalnelia.rtc.youke;

public interface SdkConfigProvider {
    SdkEnv getEnv();

    String getVersionName();
}
