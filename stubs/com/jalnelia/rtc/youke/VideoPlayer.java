/*
 * Stand-in for the classroom RTC engine's remote video player (native SDK, not served anywhere).
 * It carries where a remote stream is drawn; the stand-in engine decodes and draws no video (render
 * mode and surface are taken and not kept), it reports the stream size once playback starts.
 */
package com.jalnelia.rtc.youke;

import android.view.Surface;
import android.view.TextureView;

public class VideoPlayer {

    public interface OnVideoSizeListener {
        void onVideoSize(VideoPlayer player, int width, int height);
    }

    private final long id;
    private TextureView displayView;
    private boolean screenShare;
    private float scale = 1f;
    private OnVideoSizeListener sizeListener;

    public VideoPlayer(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return "VideoPlayer-" + (int) id + "-" + (int) (id >> 32);
    }

    public void setRenderMode(int renderMode) {
    }

    public void setDisplayView(TextureView view) {
        this.displayView = view;
    }

    public TextureView getDisplayView() {
        return displayView;
    }

    public void setSurface(Surface surface) {
    }

    /**
     * scalePercent is the share of the display panel the stream may fill.
     */
    public void setScreenShare(boolean screenShare, float scalePercent) {
        this.screenShare = screenShare;
        this.scale = scalePercent;
    }

    public boolean isScreenShare() {
        return screenShare;
    }

    public float getScale() {
        return scale;
    }

    public void setOnVideoSizeListener(OnVideoSizeListener listener) {
        this.sizeListener = listener;
    }

    void notifyVideoSize(int width, int height) {
        if (sizeListener != null) {
            sizeListener.onVideoSize(this, width, height);
        }
    }
}
