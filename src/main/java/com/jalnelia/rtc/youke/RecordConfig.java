/*
 * Holds public settings that VideoRecorder reads for the encoder codec and stream, the capture
 * path, the filter strength and the beauty level.
 */
package com.jalnelia.rtc.youke;

public class RecordConfig {

    public int codecType = 2;
    public boolean enableAudio = false;
    public boolean enableMirror = false;
    public int streamId = 0;

    public boolean useOpenGl = true;
    /**
     * 滤镜强度 0-100
     */
    public int filterStrength = 80;
    /**
     * 美颜程度
     */
    public int beautyLevel = 5;
}
