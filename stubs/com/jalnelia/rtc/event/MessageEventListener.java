/*
 * Stand-in for the classroom RTC engine's message event contract (native SDK, not served anywhere).
 * Its callbacks are declared by RecordListener.
 */
package com.jalnelia.rtc.event;

public interface MessageEventListener {
}
