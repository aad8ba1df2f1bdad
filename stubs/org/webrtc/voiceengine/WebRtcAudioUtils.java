/*
 * Stand-in for the legacy WebRTC voice engine's audio utilities bundled with the classroom RTC
 * engine (not served by Maven Central): whether the device offers an acoustic echo canceler.
 */
package org.webrtc.voiceengine;

import android.media.audiofx.AcousticEchoCanceler;

public class WebRtcAudioUtils {
    public static boolean isAcousticEchoCancelerSupported() {
        return AcousticEchoCanceler.isAvailable();
    }
}
