/*
 * A single-method sink for read-back frames, called synchronously on GlPipeline's GL thread.
 */
package com.jalnelia.rtc.opengl;

/**
 * Receives each processed frame read back from the GL pipeline: RGBA, top row first, at the size
 * given to GlPipeline.setFrameListener; timeStamp is the camera frame's time in milliseconds.
 */
public interface FrameCallback {
    void onFrame(byte[] rgba, long timeStamp);
}
