/*
 * Stand-in for the legacy WebRTC voice engine's playout track bundled with the classroom RTC
 * engine (not served by Maven Central): the hook that may tap the played audio. The stand-in plays
 * no audio, so it keeps no hook.
 */
package org.webrtc.voiceengine;

public class WebRtcAudioTrack {

    public interface AudioPlayHook {
        void onAudioPlay(byte[] data, int length);
    }

    public static void setAudioPlayHook(AudioPlayHook hook) {
    }
}
