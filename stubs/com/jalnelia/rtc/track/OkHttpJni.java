/*
 * Stand-in for the classroom RTC engine's HTTP bridge (native SDK, not served anywhere). The
 * native engine made its HTTP calls through this object; the stand-in engine makes none.
 */
package com.jalnelia.rtc.track;

public class OkHttpJni {
}
