/*
 * Stand-in for the classroom RTC engine's connect configuration (native SDK, not served anywhere).
 * It takes the JSON settings the backend hands out per device; the stand-in engine connects nowhere,
 * so it keeps none of them.
 */
package com.jalnelia.rtc;

public class ConnectConfig {

    public void parse(String json) {
    }
}
