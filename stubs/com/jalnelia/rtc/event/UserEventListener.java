/*
 * Stand-in for the classroom RTC engine's user event contract (native SDK, not served anywhere).
 * Its callbacks are declared by RecordListener.
 */
package com.jalnelia.rtc.event;

public interface UserEventListener {
}
